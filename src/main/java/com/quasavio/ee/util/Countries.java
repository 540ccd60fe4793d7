/*
 * Keeps one process-wide, name-sorted list of countries read from the countries.txt asset on a
 * background thread, and hands it to callers through a callback. loadAll either returns the cached
 * list directly or queues a load. The queued load posts its result to the main thread. getFiltered
 * works only on entries already in the shared list, so before a load has filled it the result is
 * empty.
 */
package com.quasavio.ee.util;

import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.os.HandlerCompat;

import com.quasavio.ee.App;
import com.quasavio.ee.ui.common.countries.Country;
import com.quasavio.ee.util.log.L;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Countries {
    private static final List<Country> sCountries = new ArrayList<>();
    private static boolean countriesLoaded = false;
    /**
     * A single worker thread, so queued loads run one after another and the asset is never read by
     * two loads at once.
     */
    private static final ExecutorService sLoadExecutor = Executors.newSingleThreadExecutor();

    private static Runnable createLoadCountriesRunnable(LoadCallback callback) {
        return (() -> {
            // A second queued load finds the flag set by the first and only posts the cached list.
            if (countriesLoaded) {
                HandlerCompat.createAsync(Looper.getMainLooper()).post(() -> callback.onLoaded(sCountries));
                return;
            }
            try {
                InputStream is = App.Companion.getInstance().getResources().getAssets().open("countries.txt");
                BufferedReader br = new BufferedReader(new InputStreamReader(is));

                String line;
                while ((line = br.readLine()) != null) {
                    String[] parts = line.split(";");
                    // Fields are split on ';' and passed in reverse order, with an optional
                    // fourth. The line a;b;c;d becomes Country(c, b, a, d), and a;b;c gets null as
                    // the fourth argument.
                    Country country = new Country(parts[2], parts[1], parts[0], parts.length > 3 ? parts[3] : null);

                    sCountries.add(country);
                }

                br.close();
                is.close();
            } catch (Exception e) {
                // On a read error the entries added so far are kept, then still sorted and marked
                // loaded, so the asset is not read again.
                L.printStackTrace("Countries", e);
            }

            // Sorted by name with String's natural, case-sensitive order.
            Collections.sort(sCountries, Comparator.comparing(country -> country.name));
            countriesLoaded = true;

            HandlerCompat.createAsync(Looper.getMainLooper()).post(() -> callback.onLoaded(sCountries));
        });
    }

    public static void loadAll(LoadCallback callback) {
        if (countriesLoaded) {
            // When already loaded, the callback runs at once on the caller's thread instead of
            // being posted to the main thread.
            callback.onLoaded(sCountries);
        } else {
            sLoadExecutor.execute(createLoadCountriesRunnable(callback));
        }
    }

    @NonNull
    public static List<Country> getFiltered(String filter) {
        List<Country> list = new ArrayList<>();

        for (Country country : sCountries) {
            // A null or empty filter keeps every country. Otherwise the code does a
            // case-insensitive substring match on the name, so "LAN" keeps any name containing
            // "lan".
            if (!TextUtils.isEmpty(filter) && !country.name.toLowerCase().contains(filter.toLowerCase())) {
                continue;
            }

            list.add(country);
        }

        return list;
    }

    public interface LoadCallback {
        void onLoaded(List<Country> countries);
    }
}
