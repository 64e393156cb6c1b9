// Stand-in for AMap search SDK's Inputtips, which asks AMap's server for input suggestions.
// This one matches the typed text (case-insensitive, in name or address) against the place list
// stubs/data/amap/places.tsv (name<TAB>address<TAB>longitude<TAB>latitude; empty coordinates = no point)
// and answers on the main looper with code 1000, as the real SDK does.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tipList, int rCode);
    }

    static final File PLACES = new File("stubs/data/amap/places.tsv");

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        new Handler(Looper.getMainLooper()).post(() -> {
            String key = query.getKeyword().toLowerCase(Locale.ROOT);
            List<Tip> tips = new ArrayList<>();
            List<String> lines;
            try {
                lines = Files.readAllLines(PLACES.toPath(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // An unreadable place list throws on the main looper, while the SDK answers the
                // listener with an error code.
                throw new UncheckedIOException(e);
            }
            for (String line : lines) {
                String[] f = line.split("\t", -1);
                if (key.isEmpty() || !(f[0] + "\t" + f[1]).toLowerCase(Locale.ROOT).contains(key)) continue;
                // City limit here is only a substring test of the city against the address.
                if (query.getCityLimit() && !f[1].contains(query.getCity())) continue;
                LatLonPoint point = f[2].isEmpty() ? null
                        : new LatLonPoint(Double.parseDouble(f[3]), Double.parseDouble(f[2]));
                tips.add(new Tip(f[0], f[1], point));
            }
            if (listener != null) listener.onGetInputtips(tips, 1000);
        });
    }
}
