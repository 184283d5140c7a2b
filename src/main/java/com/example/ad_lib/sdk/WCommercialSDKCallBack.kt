package com.example.ad_lib.sdk

import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

interface WCommercialSDKCallBack {

    fun onFbSuccess(msg: FaceBookInfo?)


    fun onFbCancel()


    /**
     * @param msg 错误日志
     * */
    fun onFbError(msg: String?)

    /**
     * Adjust 回调，默认空实现
     * */
    fun onAdjustCallBack(isSuccess: Boolean) {}

    /***
     * @param isSuccess 是否请求成功
     * @param token 推送服务的Token
     * @param errorMsg 失败原因
     */

    fun onFCMTokenCallBack(isSuccess: Boolean, token: String?, errorMsg: String?)

    /**
     * @param errorMsg 分享失败时的错误信息
     */
    fun onShareCallBack(isSuccess: Boolean, errorMsg: String?)

    fun onReviewTriggerFail(errorMsg: String?)


    /** 插页广告展示回调 */
    fun onInterstitialShow(actualAdType: Int = 2)

    /** 插页广告展示失败回调
     *  @param msg 失败原因 */
    fun onInterstitialShowFail(msg: String?, actualAdType: Int = 2)

    /** 插页广告关闭 */
    fun onInterstitialClose(actualAdType: Int = 2)

    /** 激励视频广告展示 */
    fun onRewardVideoShow(actualAdType: Int = 1)

    /** 激励视频广告展示失败回调
     *  @param msg 失败原因 */
    fun onRewardVideoShowFail(msg: String?, actualAdType: Int = 1)

    /** 激励视频广告关闭 */
    fun onRewardVideoClose(actualAdType: Int = 1)

    /**
     * 激励视频广告播放完成
     */
    fun onRewardVideoFinish(actualAdType: Int = 1)

    /**
     * 横幅广告展示
     */
    fun onBannerShow()

    /**
     * 横幅广告展示失败
     *
     * @param msg 失败原因
     */
    fun onBannerShowFail(msg: String?)

    /**
     * 横幅广告移除
     */
    fun onBannerRemoved()

    /**
     * 卡片广告展示
     */
    fun onCardAdShow()

    /**
     * 卡片广告展示失败
     *
     * @param msg 失败原因
     */
    fun onCardAdShowFail(msg: String?)

    /**
     * 卡片广告移除
     */
    fun onCardAdRemoved()


    /**
     * 购买成功
     * @param purchases 购买信息 [PurchaseInfo]
     */
    fun onPurchaseSuccess(purchases: PurchaseInfo?)

    /**
     * 购买失败
     * @param productId 商品ID
     * @param errorCode 错误码
     * @param errorTypeName 错误类型描述
     * @param errorMsg 错误信息
     */
    fun onPurchaseFail(
        productId: String?, errorCode: Int, errorTypeName: String?,
        errorMsg: String?,
    )

    /**
     * 获取可购买商品
     */
    fun onProductsFetched(productList: List<ProductInfo>?)

    /**
     * 获取已购商品
     * @param productType 商品类型 [ProductType]
     */
    fun onPurchasedProductsFetched(productType: ProductType?, purchases: List<PurchaseInfo>?)

}
