/*
 * Handles the reply to a Graph API request by reading one string out of a nested JSON object in
 * the response and passing it to an avatar listener. Each path ends in exactly one listener call:
 * onAvatarFailed for a Graph error, a missing JSON body or a lookup exception, and onAvatarLoaded
 * otherwise.
 */
package app.facebook

import codec.StringDecoder
import analytics.Logger
import com.facebook.GraphRequest
import com.facebook.GraphResponse

class FacebookGraphCallback(val listener: FacebookLogin.AvatarListener) : GraphRequest.Callback {

    override fun onCompleted(response: GraphResponse) {
        var avatarUrl = ""

        // The error is checked before the body, so a response that carries both an error and a
        // body counts as a failure.
        response.error?.let { graphError ->
            graphError.errorMessage.let {
                StringDecoder.decode(
                    "",
                    ""
                )
            }
            listener.onAvatarFailed()
            return
        }

        val jsonObject = response.jsonObject
        if (jsonObject == null) {
            StringDecoder.decode(
                "",
                ""
            )
            listener.onAvatarFailed()
            return
        }

        // Log the JSON object response
        Logger.log(
            StringDecoder.decode(
                "",
                ""
            ) + jsonObject
        )

        try {
            // getJSONObject and getString throw when a key is missing or holds the wrong type.
            // That sends control to the catch below instead of passing on an empty string.
            avatarUrl = jsonObject.getJSONObject(
                StringDecoder.decode(
                    "",
                    ""
                )
            )
                .getString(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
            // Log the avatar URL
            Logger.log(
                StringDecoder.decode(
                    "",
                    ""
                ) + avatarUrl
            )
        } catch (e: Exception) {
            StringDecoder.decode(
                "",
                ""
            )
            e.stackTrace
            // The return keeps a failed lookup from also reaching onAvatarLoaded.
            listener.onAvatarFailed()
            return
        }

        // Notify listener with the avatar URL
        listener.onAvatarLoaded(avatarUrl)
    }
}
