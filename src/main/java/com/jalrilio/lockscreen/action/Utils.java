/*
 * Provides resource lookup by name and random selection of action ids for ActionLayout. The
 * lookups return 0 when the name is unknown or the lookup throws. The selector draws distinct ids
 * without replacement.
 */
package com.jalrilio.lockscreen.action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public class Utils {

    /**
     * Resolves a drawable in the app's own package by name; getIdentifier returns 0 when nothing
     * matches.
     */
    public static int getImageResourceId(String img, Context context) {
        try {
            return context.getResources().getIdentifier(img, "drawable", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Same lookup as getImageResourceId, but for view ids.
     */
    public static int getResourceId(String res, Context context) {
        try {
            return context.getResources().getIdentifier(res, "id", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns up to n distinct ids from the twelve fixed ones. Each pick is removed from the pool,
     * so n = 15 still yields only 12, and n of 0 or less yields an empty list. Any Throwable makes
     * the method return null.
     */
    @SuppressLint("NewApi")
    public static List<String> getRandomizeActionsData(int n) {
        try {
            List<String> dataList = new ArrayList<>(Arrays.asList("sand", "saof", "safpe", "saot", "sapt", "spag", "saso", "sabv", "sabh", "saei", "saop", "samnp"));
            ArrayList<String> randomItems = new ArrayList<>();
            Random random;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                random = ThreadLocalRandom.current();
            } else {
                random = new Random();
            }
            for (int i = 0; i < n; i++) {
                if (!dataList.isEmpty()) {
                    int size = dataList.size();
                    if (size > 0) {
                        int randomIndex = random.nextInt(size);
                        randomItems.add(dataList.get(randomIndex));
                        dataList.remove(randomIndex);
                    }
                }
            }
            return randomItems;
        } catch (Throwable t) {
            return null;
        }
    }
}
