/*
 * Drives Facebook login and then fetches the user's profile in two chained Graph requests. A
 * successful login passes its token to fetchUserInfo. Its /me request builds a FaceBookInfo and,
 * when the id is non-empty, starts a second request on that id. FacebookGraphCallback handles that
 * second reply and calls InfoListener, which reports the info through AdsManager.callBack and
 * stores it as JSON in PrefStore. Failures along the way go to onFbCancel or onFbError.
 */
package app.facebook

import codec.StringDecoder
import ad.callbacks.AdsManager
import analytics.JsonMapper
import analytics.Logger
import analytics.PrefStore
import android.app.Activity
import android.os.Bundle
import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

object FacebookLogin {


    /**
     * Each login call replaces this manager with a new one. The Facebook SDK delivers login
     * results to the registered callback only when the hosting activity forwards its activity
     * results to this manager.
     */
    var callbackManager: CallbackManager? = null

    /**
     * Process Facebook access token and fetch user information.
     * @param token Facebook access token.
     */
    fun onLoginToken(token: AccessToken) {
        // Delegates directly, so a successful login and any other caller holding a token take the
        // same profile-fetch path.
        fetchUserInfo(token)
    }

    /**
     * Called once the Facebook SDK has finished initializing; logs it.
     */
    fun onSdkInitialized() {
        Logger.log(
            Logger.tag, StringDecoder.decode(
                "",
                ""
            )
        )
    }

    /**
     * Initiates Facebook login process.
     * @param activity Activity context for login.
     */
    fun login(activity: Activity) {
        try {
            // The manager, the login request and the callback registration are set up in that
            // order inside one try. An exception from any of them goes to the single catch below.
            FacebookSdk.sdkInitialize(AdsManager.application) { onSdkInitialized() }
            callbackManager = CallbackManager.Factory.create()

            // The login screen comes back later as an activity result, so the callback registered
            // just after this call can still receive its outcome.
            LoginManager.getInstance().logInWithReadPermissions(
                activity,
                listOf(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
            )

            LoginManager.getInstance()
                .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                    override fun onSuccess(result: LoginResult) {
                        // This is the start of the success chain: fetchUserInfo, then the /me
                        // request, then the id request, and finally InfoListener.
                        onLoginToken(result.accessToken)
                    }

                    override fun onCancel() {
                        Logger.log(
                            Logger.tag, StringDecoder.decode(
                                "",
                                ""
                            )
                        )
                        // When AdsManager.callBack is null, a cancel is only logged and nothing is
                        // reported.
                        AdsManager.application.let {
                            AdsManager.callBack?.onFbCancel()
                        }
                    }

                    override fun onError(error: FacebookException) {
                        Logger.log(
                            StringDecoder.decode(
                                "",
                                ""
                            ) + error.message
                        )
                        AdsManager.application.let {
                            // A null exception message is replaced with a decoded fallback string,
                            // so onFbError always receives a non-null text.
                            AdsManager.callBack?.onFbError(
                                error.message ?: StringDecoder.decode(
                                    "",
                                    ""
                                )
                            )
                        }
                    }
                })
        } catch (e: Exception) {
            // A failure during setup is reported the same way as a login error, with the exception
            // message or a fallback.
            e.printStackTrace()
            AdsManager.callBack?.onFbError(e.message ?: StringDecoder.decode("", ""))
        }
    }

    /**
     * Fetches Facebook user information.
     * @param token Facebook access token.
     */
    fun fetchUserInfo(token: AccessToken) {
        // The response callback runs asynchronously after executeAsync. A null obj is reported
        // through onFbError.
        val request = GraphRequest.newMeRequest(token) { obj, _ ->
            if (obj != null) {
                Logger.log(
                    StringDecoder.decode(
                        "",
                        ""
                    ) + obj
                )
                // optString returns an empty string for a missing key instead of null, so a
                // profile without this field shows up as an empty id.
                val id = obj.optString(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
                val name = obj.optString(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
                val picture = obj.optJSONObject(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
                val pictureData = picture.optJSONObject(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
                // A safe call here, so missing picture data leaves avatar null, and it becomes an
                // empty string in FaceBookInfo below.
                val avatar = pictureData?.optString(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
                // The info starts with the avatar from /me. InfoListener overwrites it only when
                // the second request succeeds.
                val info = FaceBookInfo(id, name, avatar ?: "")
                val listener = InfoListener(info)

                // The second request is built from the id. When the id is empty, the whole login
                // ends with onFbError and nothing is stored.
                if (!id.isNullOrEmpty()) {
                    val bundle = Bundle().apply {
                        putBoolean(
                            StringDecoder.decode(
                                "",
                                ""
                            ), false
                        )
                        putString(
                            StringDecoder.decode(
                                "",
                                ""
                            ),
                            StringDecoder.decode(
                                "",
                                ""
                            )
                        )
                        putString(
                            StringDecoder.decode(
                                "",
                                ""
                            ),
                            StringDecoder.decode(
                                "",
                                ""
                            )
                        )
                        putString(
                            StringDecoder.decode(
                                "",
                                ""
                            ),
                            StringDecoder.decode(
                                "",
                                ""
                            )
                        )
                    }

                    // This request uses the SDK's current access token, not the token that was
                    // passed to fetchUserInfo.
                    GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/$id" + StringDecoder.decode(
                            "",
                            ""
                        ), bundle,
                        HttpMethod.GET, FacebookGraphCallback(listener)
                    ).apply {
                        Logger.log(StringDecoder.decode(
                            "",
                            ""
                        ) + this.version)
                        // Its reply reaches FacebookGraphCallback and, through it, the
                        // InfoListener that wraps this info.
                        executeAsync()
                    }
                } else AdsManager.callBack?.onFbError(StringDecoder.decode("", ""))
            } else AdsManager.callBack?.onFbError(StringDecoder.decode("", ""))
        }
        // The parameters must be set on the /me request before executeAsync below, because they
        // are sent when it runs.
        val param = Bundle()
        param.putString(
            StringDecoder.decode(
                "",
                ""
            ),
            StringDecoder.decode(
                "",
                ""
            )
        )
        request.parameters = param
        request.executeAsync()
    }

    /**
     * Implementations get exactly one of these calls for each reply that FacebookGraphCallback
     * handles.
     */
    interface AvatarListener {
        fun onAvatarLoaded(avatarUrl: String?)
        fun onAvatarFailed()
    }

    /**
     * Both outcomes report success through onFbSuccess and write the same JSON key in PrefStore.
     * They differ only in which avatar URL the info holds.
     */
    private class InfoListener(private val info: FaceBookInfo) : AvatarListener {

        /**
         * Called when the user's avatar URL is successfully fetched.
         * @param avatarUrl The URL of the avatar.
         */
        override fun onAvatarLoaded(avatarUrl: String?) {
            // A null URL is stored as an empty string, so the serialized info never holds a null
            // avatar.
            info.avatarUrl = avatarUrl ?: ""
            AdsManager.application.let {
                AdsManager.callBack?.onFbSuccess(info)
            }
            // The info is serialized after the avatar update, so the stored JSON matches what the
            // callback received.
            val jsonString = JsonMapper.toJson(info)
            PrefStore.getInstance().putString2(
                StringDecoder.decode(
                    "",
                    ""
                ), jsonString
            )
        }

        /**
         * Called when fetching the user's avatar URL fails.
         */
        override fun onAvatarFailed() {
            // A failed avatar lookup still counts as a successful login and keeps the avatar URL
            // taken from the /me response.
            AdsManager.callBack?.onFbSuccess(info)
            val jsonString = JsonMapper.toJson(info)
            PrefStore.getInstance().putString2(
                StringDecoder.decode(
                    "",
                    ""
                ), jsonString
            )
        }
    }
}
