/*
 * Static contact screen: it picks a Chinese or an English layout by device language. Its three
 * public handlers each open a fixed web page with ACTION_VIEW.
 */
package im.civo.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import im.civo.client.R;

import java.util.Locale;

public class ActivitySettingsContact extends Activity {

    public void back(View v) {
        finish();
    }

    /**
     * Takes a View so it fits a layout onClick attribute; the page opens in whatever app handles
     * the URI.
     */
    public void goFacebook(View v) {
        Uri uri = Uri.parse("http://www.facebook.com/exampleapp");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void goTwitter(View v) {
        Uri uri = Uri.parse("https://twitter.com/exampleapp");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void goWeibo(View v) {
        Uri uri = Uri.parse("http://weibo.com/examplelife");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getLanguage gives only the language code, so zh_CN and zh_TW both get the Chinese
        // layout, while any other language, such as "fr", falls to the English one.
        String language = Locale.getDefault().getLanguage();
        if ("zh".equalsIgnoreCase(language)) {
            setContentView(R.layout.activity_settings_contact);
        } else {
            setContentView(R.layout.activity_settings_contact_en);
        }
    }
}
