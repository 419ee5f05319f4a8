/*
 * An EditText whose TextWatcher checks each insertion: when the newly typed characters, converted
 * by Utility.emojiToUnicode, match Expressions.expressionZhengze, the field is rewritten with
 * expression spans. The rewrite rebuilds the rest of the text as spans, inserts the converted new
 * text at the original position, and puts the cursor after it. The watcher detaches itself during
 * the rewrite and reattaches afterward.
 */
package com.renvefen.renvefen.widget;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.renvefen.renvefen.ExpressionUtil;
import com.renvefen.renvefen.Expressions;
import com.renvefen.renvefen.util.KwwLog;
import com.renvefen.renvefen.util.Utility;

public class KwwExpressionEditText extends EditText {
    
    private Context mContext;
    private KwwExpressionEditText self;
    public KwwExpressionEditText(Context context) {
        super(context);
        init(context);
    }

    public KwwExpressionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public KwwExpressionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        mContext = context;
        self = this;
        addChangeListener();
    }
    
    private void addChangeListener() {
        addTextChangedListener(textwatcher);
    }
    
    // replaces newly typed emoji with their expression spans
    private TextWatcher textwatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Pure deletions (count 0) are ignored; only inserted text is examined.
            if (count > 0) {
                String newcontent = s.toString().substring(start, start + count);
                    // A lone newline is left as plain text.
                    if (!newcontent.equals("\n")) {
                        String newtext = Utility.emojiToUnicode(newcontent);
                        if (ExpressionUtil.isEmoji(newtext, Expressions.expressionZhengze())) {
                            // Removed first because setText and insert would otherwise call
                            // onTextChanged again from inside this call; it is re-added at the
                            // end.
                            self.removeTextChangedListener(textwatcher);
                            // The text with the new characters cut out. For example, "aXb" with
                            // "X" inserted at 1 gives "ab".
                            String removednew = s.toString().substring(0, start) + s.toString().substring(start + count, s.length());
                            SpannableString ss = ExpressionUtil.getExpressionString(mContext, removednew, Expressions.expressionZhengze());
                            self.setText(ss);
                            ss = ExpressionUtil.getExpressionString(mContext, newtext, Expressions.expressionZhengze());
                            self.getEditableText().insert(start, ss);
                            // The cursor goes after the converted span, whose length can differ
                            // from the typed count.
                            int newpos = start + ss.length();
                            KwwLog.d("emoji", "newpos:" + newpos);
                            self.setSelection(newpos);
                            self.addTextChangedListener(textwatcher);
                        }
                    }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            
        }
        
    };
    
}
