package com.renvefen.renvefen.activity;

/**
 * Base of the screens that host fragments. It is BaseActivity under the name those screens use:
 * BaseActivity already extends FragmentActivity, so both share its dialogs, task tracking and
 * status bar tint.
 */
public class BaseFragmentActivity extends BaseActivity {
}
