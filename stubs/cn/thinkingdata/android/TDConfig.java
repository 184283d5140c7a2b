// Stand-in for ThinkingData's Android SDK (TDConfig, 2.8-era API): only the members this project calls.
// It holds the project's settings; nothing is sent anywhere.
package cn.thinkingdata.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class TDConfig {

    public enum ModeEnum {
        /**
         * Only NORMAL exists here; the library's enum also has debug modes.
         */
        NORMAL
    }

    private static final Map<String, TDConfig> instances = new HashMap<>();

    public final Context context;
    public final String appId;
    public final String serverUrl;
    TimeZone defaultTimeZone = TimeZone.getDefault();
    ModeEnum mode = ModeEnum.NORMAL;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context;
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static synchronized TDConfig getInstance(Context context, String appId, String serverUrl) {
        TDConfig config = instances.get(appId);
        if (config == null) {
            config = new TDConfig(context, appId, serverUrl);
            instances.put(appId, config);
        }
        return config;
    }

    public void setDefaultTimeZone(TimeZone timeZone) {
        this.defaultTimeZone = timeZone;
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }
}
