/*
 * Stand-in for the LINE app's login screen (the LINE sign-in service is not rebuilt). It asks the
 * user to allow the channel's scopes; Allow answers RESULT_OK with a new access token for the
 * channel, Cancel (or Back) answers CANCEL.
 */
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linesdk.LineApiResponseCode;

import java.util.UUID;

/**
 * Builds its screen in code from the intent's channel id and scopes; every answer finishes the
 * activity with the response code's enum name, which LineLoginApi reads back, and a SUCCESS token
 * is a random UUID's 32 hex digits.
 */
public class LineAuthenticationActivity extends Activity {
    static final String EXTRA_CHANNEL_ID = "line.channel_id";
    static final String EXTRA_SCOPES = "line.scopes";
    static final String EXTRA_RESPONSE_CODE = "line.response_code";
    static final String EXTRA_ACCESS_TOKEN = "line.access_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setBackgroundColor(Color.WHITE);
        TextView ask = new TextView(this);
        ask.setTextColor(Color.BLACK);
        ask.setText("LINE: allow channel " + getIntent().getStringExtra(EXTRA_CHANNEL_ID) + " to use " + getIntent().getStringExtra(EXTRA_SCOPES) + "?");
        Button allow = new Button(this);
        allow.setText("Allow");
        allow.setOnClickListener(v -> answer(LineApiResponseCode.SUCCESS));
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> answer(LineApiResponseCode.CANCEL));
        screen.addView(ask);
        screen.addView(allow);
        screen.addView(cancel);
        setContentView(screen);
    }

    @Override
    public void onBackPressed() {
        answer(LineApiResponseCode.CANCEL);
    }

    private void answer(LineApiResponseCode code) {
        Intent data = new Intent().putExtra(EXTRA_RESPONSE_CODE, code.name());
        if (code == LineApiResponseCode.SUCCESS) {
            data.putExtra(EXTRA_ACCESS_TOKEN, UUID.randomUUID().toString().replace("-", ""));
        }
        setResult(code == LineApiResponseCode.SUCCESS ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
