/*
 * Wires three rows. Back closes the screen. Clear-cache empties AppConfig.CacheDir, the folder App
 * set in onCreate, and swaps in a fresh AsyncBitmapLoader. The agreement row opens
 * ViewPageActivity on the service site's agreement page.
 */
package info.mivirel.kcdhrss.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import info.mivirel.kcdhrss.App;
import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.configs.AppConfig;
import info.mivirel.kcdhrss.utils.AsyncBitmapLoader;

import java.io.File;

/**
 * 功    能：设置页. Clears the picture cache and opens the service agreement.
 */
public class SettingsActivity extends BaseActivity {
    private ImageButton btnBack;
    private LinearLayout clearCache;
    private LinearLayout agreements;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        clearCache = (LinearLayout) findViewById(R.id.clearCache);
        clearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The files AsyncBitmapLoader wrote under the cache folder, and (a new loader
                // replaces the shared one) its memory cache.
                File[] files = new File(AppConfig.CacheDir).listFiles();
                // listFiles gives null when the folder is missing or can't be read, and then
                // nothing is deleted. The cache folder itself is kept; only its contents go.
                if (files != null) {
                    for (File file : files)
                        deleteFiles(file);
                }
                App.current.asyncBitmapLoader = new AsyncBitmapLoader();
                Toast.makeText(getBaseContext(), "缓存已清除！", Toast.LENGTH_SHORT).show();
            }
        });

        agreements = (LinearLayout) findViewById(R.id.agreements);
        agreements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), ViewPageActivity.class);
                // The page address is passed under the "url" key.
                intent.putExtra("url", App.ServiceSiteUrl + "/agreements.html");
                startActivity(intent);
            }
        });
    }

    /**
     * Works depth first: children are removed before their folder because File.delete removes a
     * directory only once it is empty. A plain file has null listFiles and is deleted directly.
     */
    private static void deleteFiles(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files)
                deleteFiles(child);
        }
        file.delete();
    }
}
