// Stand-in for the appkefu customer-service SDK's KFCallBack: hooks of its chat screen.
package com.appkefu.lib.interfaces;

public interface KFCallBack {
	Boolean useTopRightBtnDefaultAction();

	void OnChatActivityTopRightButtonClicked();

	void OnECGoodsImageViewClicked(String goodsUrl);

	void OnECGoodsTitleDetailClicked(String goodsTitle);

	void OnECGoodsPriceClicked(String goodsPrice);

	void OnEcGoodsInfoClicked(String goodsInfo);
}
