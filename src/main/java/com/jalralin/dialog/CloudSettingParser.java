/*
 * Parses a JSON settings response and copies selected fields into the private "cloudsetting"
 * SharedPreferences. It extends CloudSettings.CloudTask, so the response text must be set on it
 * before run is called, as HttpFetchTask does by calling setResponse and then run on its own
 * thread. Flags are copied as they are, while string lists become de-duplicated sets stored as
 * serialized strings. A few results also go to the app's other preference store. Any parse or type
 * error is caught and printed, and the changes staged on the editor in that run are then never
 * committed.
 */
package com.jalralin.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import com.jalralin.instashot.data.EditSettings;
import com.jalralin.instashot.data.Preferences;

/**
 * Holds the Context used to reach both preference stores; the JSON text itself comes from the
 * inherited response field.
 */
final class CloudSettingParser extends CloudSettings.CloudTask {
    final Context context;

    CloudSettingParser(Context context) {
       this.context = context;
    }

    @Override
    public final void run() {
        try {
            // Throws when the response is not a JSON object, which ends the run in the catch
            // before any preference is touched.
            JSONObject jsonObject = new JSONObject(this.response);
            SharedPreferences.Editor editor =
                    context.getSharedPreferences("cloudsetting", Context.MODE_PRIVATE).edit();

            // Each key is copied only when present, so absent keys keep their earlier stored
            // value; getInt and getBoolean throw on a wrongly typed value, which skips every later
            // step including the commits.
            if (jsonObject.has("updateFrequency")) {
                int frequency = jsonObject.getInt("updateFrequency");
                editor.putInt("updateFrequency", frequency);
            }
            if (jsonObject.has("disableGpuTest")) {
                editor.putBoolean("disableGpuTest", jsonObject.getBoolean("disableGpuTest"));
            }
            if (jsonObject.has("disableGpuFilter")) {
                editor.putBoolean("disableGpuFilter", jsonObject.getBoolean("disableGpuFilter"));
            }
            if (jsonObject.has("enableFBAd")) {
                boolean enabled = jsonObject.getBoolean("enableFBAd");
                editor.putBoolean("enableFBAd", enabled);
            }
            if (jsonObject.has("logServerUsecamerasideasHost")) {
                boolean enabled = jsonObject.getBoolean("logServerUsecamerasideasHost");
                editor.putBoolean("logServerUsecamerasideasHost", enabled);
                // Committed at once to the other store, so this value persists even if a later key
                // fails and the cloudsetting editor is never committed.
                Preferences.getPreferences(context).edit().putBoolean("logServerUsecamerasideasHost",
                        enabled).commit();
            }
            if (jsonObject.has("disabledFBCountryList")) {
                // The value is read as text and parsed as a JSON array of strings; the HashSet
                // drops duplicates, so ["a","b","a"] is stored as the two-element set {a, b}.
                JSONArray jsonArray = new JSONArray(jsonObject.getString("disabledFBCountryList"));
                HashSet<String> hashSet = new HashSet<>();
                for (int i = 0; i < jsonArray.length(); i ++) {
                    hashSet.add(jsonArray.getString(i));
                }
                editor.putString("disabledFBCountryList", SerializeUtils.serialize(hashSet));
            }

            if (jsonObject.has("mpeg4DeviceList")) {
                JSONArray jsonArray = new JSONArray(jsonObject.getString("mpeg4DeviceList"));
                HashSet<String> hashSet = new HashSet<>();
                for (int i = 0; i < jsonArray.length(); i ++) {
                    hashSet.add(jsonArray.getString(i));
                }
                editor.putString("mpeg4DeviceList", SerializeUtils.serialize(hashSet));
            }

            if (jsonObject.has("imageFilterBlackList")) {
                JSONArray jsonArray = new JSONArray(jsonObject.getString("imageFilterBlackList"));
                HashSet<String> hashSet = new HashSet<>();
                for (int i = 0; i < jsonArray.length(); i ++) {
                    hashSet.add(jsonArray.getString(i));
                }
                editor.putString("imageFilterBlackList", SerializeUtils.serialize(hashSet));
            }

            if (jsonObject.has("imageFilterWhiteList")) {
                JSONArray jsonArray = new JSONArray(jsonObject.getString("imageFilterWhiteList"));
                HashSet<String> hashSet = new HashSet<>();
                for (int i = 0; i < jsonArray.length(); i ++) {
                    hashSet.add(jsonArray.getString(i));
                }
                editor.putString("imageFilterWhiteList", SerializeUtils.serialize(hashSet));
            }

            if (jsonObject.has("videoBlackList")) {
                JSONArray jsonArray = new JSONArray(jsonObject.getString("videoBlackList"));
                HashSet<String> hashSet = new HashSet<>();
                for (int i = 0; i < jsonArray.length(); i ++) {
                    hashSet.add(jsonArray.getString(i));
                }
                editor.putString("videoBlackList", SerializeUtils.serialize(hashSet));
            }

            if (jsonObject.has("collectLogDeviceList")) {
                JSONArray jsonArray = new JSONArray(jsonObject.getString("collectLogDeviceList"));
                HashSet<String> hashSet = new HashSet<>();
                for (int i = 0; i < jsonArray.length(); i ++) {
                    hashSet.add(jsonArray.getString(i));
                }
                // The flag is set to true only when this device's Build.MODEL exactly equals one
                // of the listed names, and to false otherwise, including for an empty list.
                Preferences.setLogCollectionEnabled(context, hashSet.contains(Build.MODEL));
                // When DeviceConfig.isTestDevice() returns true, the same flag is also written
                // through EditSettings.
                if (DeviceConfig.isTestDevice()) {
                    EditSettings.setLogCollectionEnabled(context, hashSet.contains(Build.MODEL));
                }
                editor.putString("collectLogDeviceList", SerializeUtils.serialize(hashSet));
            }
            if (jsonObject.has("blurFixDeviceList")) {
                JSONArray jsonArray = new JSONArray(jsonObject.getString("blurFixDeviceList"));
                HashSet<String> hashSet = new HashSet<>();
                for (int i = 0; i < jsonArray.length(); i ++) {
                    hashSet.add(jsonArray.getString(i));
                }
                editor.putString("blurFixDeviceList", SerializeUtils.serialize(hashSet));
            }
            // Stamped only after every present key parsed without error, since any exception above
            // skips this line.
            editor.putLong("lastLoadTime", System.currentTimeMillis());
            editor.commit();

            // Unlike the keys above, update and videoAdPosition are written on every successful
            // parse, falling back to "" and 0, so a response without them clears the earlier
            // values.
            editor.putString("update", jsonObject.optString("update", ""));
            editor.commit();

            editor.putInt("videoAdPosition", jsonObject.optInt("videoAdPosition", 0));
            editor.commit();
        } catch (Exception e0) {
            e0.printStackTrace();
        }
    }
}
