/*
 * Stand-in for Tencent's gatherer SDK (maker's, not rebuilt): the device ticket (TAID). It looks in
 * the given order: its memory cache, its file (files/gatherer_taid), or the ticket server, asked
 * through the app's GathererHTTP at the address of the manifest's meta-data
 * com.tencent.gatherer.SERVER_URL; a ticket from the server is kept in both.
 */
package com.tencent.gatherer.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.gatherer.core.internal.component.GathererHTTP;
import com.tencent.gatherer.core.internal.provider.ProviderMethodPriorityImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Tries each listed method in turn and takes the first non-empty ticket into the memory cache.
 * Failure reports ERROR_SERVER if the server was asked and gave nothing, else ERROR_NOT_FOUND;
 * missing meta-data, bad JSON and I/O errors in askServer all count as no ticket.
 */
public class TuringProvider {
    public static final int ERROR_NOT_FOUND = -1;
    public static final int ERROR_SERVER = -2;

    private final Context context;
    private final int configId;
    private final GathererHTTP http;
    private String cached;

    public TuringProvider(Context context, int configId, GathererHTTP http) {
        this.context = context;
        this.configId = configId;
        this.http = http;
    }

    private File file() {
        return new File(context.getFilesDir(), "gatherer_taid");
    }

    public synchronized ProviderResult getTAIDTicket(ProviderMethodPriorityImpl priority) {
        int error = ERROR_NOT_FOUND;
        for (String method : priority.methods()) {
            String ticket = null;
            if (ProviderMethodPriorityImpl.CACHE.equals(method)) {
                ticket = cached;
            } else if (ProviderMethodPriorityImpl.FILE.equals(method)) {
                ticket = readFile();
            } else if (ProviderMethodPriorityImpl.INTERFACE.equals(method)) {
                ticket = askServer();
                error = ticket == null ? ERROR_SERVER : error;
            }
            if (ticket != null && !ticket.isEmpty()) {
                cached = ticket;
                return new ProviderResult(true, ticket, 0);
            }
        }
        return new ProviderResult(false, null, error);
    }

    private String readFile() {
        try {
            return file().isFile() ? new String(Files.readAllBytes(file().toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private String askServer() {
        try {
            String server = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("com.tencent.gatherer.SERVER_URL");
            JSONObject request = new JSONObject().put("config_id", configId).put("package", context.getPackageName());
            JSONObject reply = new JSONObject(http.post(server, "application/json", request.toString()));
            String ticket = reply.optString("ticket", null);
            if (ticket != null && !ticket.isEmpty()) {
                Files.write(file().toPath(), ticket.getBytes(StandardCharsets.UTF_8));
                return ticket;
            }
        } catch (PackageManager.NameNotFoundException | JSONException | IOException | NullPointerException e) {
            // no ticket from the server
        }
        return null;
    }
}
