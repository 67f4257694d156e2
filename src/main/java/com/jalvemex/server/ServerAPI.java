/*
 * Client for the app's HTTP backend. Each public method builds a form-encoded POST or a GET from
 * the server_url string resource, runs it synchronously with OkHttp, and builds an entity from the
 * JSON reply. Because execute() blocks, these methods must not run on the main thread. Every
 * method except createDevice, getDefaultChannel and countListeners reads the saved Device from
 * preferences and sends its id and k, and throws ServerAPIException if none is saved. doGet and
 * doPost close failed responses and wrap errors, while successful responses are handed back still
 * open for the caller to read.
 */
package com.jalvemex.server;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.jalvemex.R;
import com.jalvemex.entity.Channel;
import com.jalvemex.entity.Device;
import com.jalvemex.entity.Echo;
import com.jalvemex.entity.Reply;
import com.jalvemex.entity.Shout;
import com.jalvemex.preferences.PreferencesDataSource;

import java.io.IOException;
import java.text.ParseException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerAPI {

    /**
     * A single client is reused for every request made through this instance.
     */
    private OkHttpClient client;
    private Context context;

    public ServerAPI(Context context) {
        this.context = context;
        client = new OkHttpClient();
    }

    public Device createDevice() throws ServerAPIException {
        try {

            RequestBody body = new FormBody.Builder()
                    .add("device[platform]", "android")
                    .build();

            Request request = new Request.Builder()
                    .url(context.getString(R.string.server_url) + "/devices")
                    .post(body)
                    .build();

            // A non-success status does not throw here; it makes the method return null.
            Response response = client.newCall(request).execute();
            Device device = null;
            if (response.isSuccessful()) {
                JSONObject deviceJSON = new JSONObject(response.body().string());
                // These id and k values are the ones later requests send as device[id] and
                // device[k] once a Device is saved in preferences.
                device = new Device(deviceJSON.getString("id"), deviceJSON.getString("k"));
            }
            // The response is closed on both the success and the non-success path.
            response.close();
            return device;

        } catch (Exception e) {
            Log.e(this.getClass().getName(), String.valueOf(e.getMessage()));
            throw new ServerAPIException(e);
        }
    }

    public void updateRegistration(String registration_id) throws ServerAPIException {
        // Throws before any network call when no device is saved.
        Device device = getDeviceOrThrowException();

        String url = context.getString(R.string.server_url) + "/devices/" + device.getId() + "/registration";
        RequestBody body = new FormBody.Builder()
                .add("device[registration_id]", registration_id)
                .add("device[k]", device.getK())
                .build();

        // Only the status matters here, so the body is closed unread.
        doPost("updateRegistration", url, body).close();
    }

    public void updateLocation(Location location) throws ServerAPIException {
        Device device = getDeviceOrThrowException();

        String url = context.getString(R.string.server_url) + "/devices/" + device.getId() + "/location";
        RequestBody body = new FormBody.Builder()
                .add("device[lat]", String.valueOf(location.getLatitude()))
                .add("device[lng]", String.valueOf(location.getLongitude()))
                .add("device[k]", device.getK())
                .build();

        doPost("updateLocation", url, body).close();
    }

    //TODO check for required params. make params optional
    public Shout sendShout(CharSequence message, CharSequence username, CharSequence userPictureUrl, Location location, Integer radius, Channel channel) throws ServerAPIException, IOException, JSONException, ParseException {
        // A null userPictureUrl or channel is sent as an empty string. The other arguments are
        // dereferenced directly, so each of them must be non-null.
        Device device = getDeviceOrThrowException();

        String url = context.getString(R.string.server_url) + "/messages/";
        RequestBody body = new FormBody.Builder()
                .add("message[text]", message.toString())
                .add("message[user_name]", username.toString())
                .add("message[user_picture_url]", userPictureUrl != null ? userPictureUrl.toString() : "")
                .add("message[lat]", String.valueOf(location.getLatitude()))
                .add("message[lng]", String.valueOf(location.getLongitude()))
                .add("message[radius]", radius.toString())
                .add("device[id]", device.getId())
                .add("device[k]", device.getK())
                .add("channel[id]", channel != null ? channel.getId() : "")
                .add("channel[name]", channel != null ? channel.getName() : "")
                .build();
        // doPost returns only successful responses, and reading body().string() consumes and
        // closes the body.
        Response response = doPost("sendShout", url, body);
        return new Shout(new JSONObject(response.body().string()));
    }


    //TODO check for required params.
    public Reply sendReply(String shoutId, CharSequence message, CharSequence username, CharSequence userPictureUrl, Location location) throws ServerAPIException, IOException, JSONException, ParseException {
        Device device = getDeviceOrThrowException();

        // The shout ID goes into the path, so an ID of abc posts to /messages/abc/replies/.
        String url = context.getString(R.string.server_url) + "/messages/" + shoutId + "/replies/";
        RequestBody body = new FormBody.Builder()
                .add("reply[user_name]", username.toString())
                .add("reply[user_picture_url]", userPictureUrl != null ? userPictureUrl.toString() : "")
                .add("reply[lat]", String.valueOf(location.getLatitude()))
                .add("reply[lng]", String.valueOf(location.getLongitude()))
                .add("reply[text]", message.toString())
                .add("device[id]", device.getId())
                .add("device[k]", device.getK())
                .build();

        Response response = doPost("sendReply", url, body);
        return new Reply(new JSONObject(response.body().string()));
    }

    //TODO check for required params.
    public Echo sendEcho(String shoutId, CharSequence username, CharSequence userPictureUrl, Location location, Double radius) throws ServerAPIException, IOException, JSONException, ParseException {
        // Here radius is a Double, so 500.0 is sent as "500.0", while sendShout's Integer 500 is
        // sent as "500".
        Device device = getDeviceOrThrowException();

        String url = context.getString(R.string.server_url) + "/messages/" + shoutId + "/echos/";
        RequestBody body = new FormBody.Builder()
                .add("echo[user_name]", username.toString())
                .add("echo[user_picture_url]", userPictureUrl != null ? userPictureUrl.toString() : "")
                .add("echo[lat]", String.valueOf(location.getLatitude()))
                .add("echo[lng]", String.valueOf(location.getLongitude()))
                .add("echo[radius]", radius.toString())
                .add("device[id]", device.getId())
                .add("device[k]", device.getK())
                .build();

        Response response = doPost("sendEcho", url, body);
        return new Echo(new JSONObject(response.body().string()));
    }

    //TODO check for required params.
    public Channel createChannel(CharSequence name, CharSequence desc, Location location) throws ServerAPIException, IOException, JSONException, ParseException {
        // The name, description and location are dereferenced directly and must not be null.
        Device device = getDeviceOrThrowException();

        String url = context.getString(R.string.server_url) + "/channels/";
        RequestBody body = new FormBody.Builder()
                .add("channel[name]", name.toString())
                .add("channel[desc]", desc.toString())
                .add("channel[lat]", String.valueOf(location.getLatitude()))
                .add("channel[lng]", String.valueOf(location.getLongitude()))
                .add("device[id]", device.getId())
                .add("device[k]", device.getK())
                .build();


        Response response = doPost("createChannel", url, body);
        return new Channel(new JSONObject(response.body().string()));
    }

    public Channel getDefaultChannel() throws ServerAPIException, IOException, JSONException, ParseException {
        // Needs no saved device, because no device fields are sent.
        String url = context.getString(R.string.server_url) + "/channels/default";
        Response response = doGet("getDefaultChannel", url);
        return new Channel(new JSONObject(response.body().string()));
    }

    public int countListeners(Location location, int range) throws ServerAPIException, IOException, JSONException {
        // Values are appended as they are, so range 1000 at lat 40.5 and lng -3.7 gives
        // ?radius=1000&lng=-3.7&lat=40.5.
        String url = context.getString(R.string.server_url) + "/devices/count.json?radius=" + range + "&lng=" + location.getLongitude() + "&lat=" + location.getLatitude();

        Response response = doGet("countListeners", url);
        // The body must be a bare integer, otherwise parseInt throws an unchecked
        // NumberFormatException that is not wrapped.
        return Integer.parseInt(response.body().string());
    }


    /**
     * Returns the open response only when the status is 2xx, and the caller must read or close it.
     */
    private Response doGet(String name, String url) throws ServerAPIException {
        try {

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            Response response = client.newCall(request).execute();
            // The failed response is closed before throwing. The catch below then wraps this
            // ServerAPIException, so callers find it as the cause.
            if (!response.isSuccessful()) {
                response.close();
                throw new ServerAPIException("Error in " + name + ": " + response.code());
            }

            return response;

        } catch (Exception e) {
            // String.valueOf turns a null message into the text "null", so the log call always
            // receives a string.
            Log.e(this.getClass().getName(), String.valueOf(e.getMessage()));
            throw new ServerAPIException(e);
        }
    }

    /**
     * Works like doGet but sends the form body as a POST, with the same closing and wrapping
     * rules.
     */
    private Response doPost(String name, String url, RequestBody body) throws ServerAPIException {
        try {

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new ServerAPIException("Error in " + name + ": " + response.code());
            }

            return response;

        } catch (Exception e) {
            Log.e(this.getClass().getName(), String.valueOf(e.getMessage()));
            throw new ServerAPIException(e);
        }
    }

    private Device getDeviceOrThrowException() throws ServerAPIException {
        // The device is read from preferences on every call, so a device saved after this object
        // was built is still found.
        PreferencesDataSource dataSource = new PreferencesDataSource(this.context);
        Device device = dataSource.getDevice();
        if (device == null) {
            throw new ServerAPIException("Loading device before creating it.");
        }
        return device;
    }


}
