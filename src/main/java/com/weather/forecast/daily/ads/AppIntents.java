package com.weather.forecast.daily.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AppIntents {
    public static void openProApp(Context context) {
        Intent market = new Intent(Intent.ACTION_VIEW);
        market.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            market.setData(Uri.parse("market://details?id=com.weather.forecast.daily.pro"));
            context.startActivity(market);
        } catch (ActivityNotFoundException anfe) {
            try{
                //not installed Google Play
                market.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.weather.forecast.daily.pro"));
                context.startActivity(market);
            }catch (Exception ignored){}

        }
    }

    public static void openDeveloperPage(Context context) {
        Intent market = new Intent(Intent.ACTION_VIEW);
        market.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            market.setData(Uri.parse("market://developer?id=Sample+Studio"));
            context.startActivity(market);
        } catch (ActivityNotFoundException anfe) {
            try {
                //not installed Google Play
                market.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
                context.startActivity(market);
            }catch (Exception ignored){}
        }
    }

    public static void openAppPage(Context context) {
        Intent market = new Intent(Intent.ACTION_VIEW);
        market.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            market.setData(Uri.parse("market://details?id=com.weather.forecast.daily"));
            context.startActivity(market);
        } catch (ActivityNotFoundException anfe) {
            try{
                //not installed Google Play
                market.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.weather.forecast.daily"));
                context.startActivity(market);
            }catch (Exception ignored){}
        }
    }

    public static void shareApp(Context context) {
        if (context == null) {
            return;
        }
        List<Intent> targetShareIntents = new ArrayList<>();
        // Each keyword is matched against installed handlers and skipped when none matches. The
        // order decides which found intent becomes the chooser's main one.
        String[] targets = new String[]{"facebook", "twitter", "plus", "line", "zalo", "gmail"};
        for (String target : targets) {
            Intent shareIntent = createShareIntent(context, target);
            if (shareIntent != null) {
                targetShareIntents.add(shareIntent);
            }
        }
        // Nothing is shown when no target app is installed.
        if (!targetShareIntents.isEmpty()) {
            try {
                // The first found intent becomes the chooser's base, and the rest go into
                // EXTRA_INITIAL_INTENTS, so each app appears once. Example: if only twitter and
                // gmail match, twitter's intent is the base and gmail's is the single extra.
                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Share app");
                chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[targetShareIntents.size()]));
                context.startActivity(chooserIntent);
            } catch (Exception e) {

            }
        }
    }

    private static Intent createShareIntent(Context context, String target) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if ("gmail".equals(target)) {
            // The type set here decides which handlers queryIntentActivities returns below.
            shareIntent.setType("*/*");
        } else {
            shareIntent.setType("text/plain");
        }

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfos = pm.queryIntentActivities(shareIntent, 0);
        if (!resInfos.isEmpty()) {
            for (ResolveInfo rInfo : resInfos) {
                // The first handler in query order whose lower-cased package or activity name
                // contains the keyword wins, and the intent is then pinned to that package.
                if (rInfo.activityInfo.packageName.toLowerCase().contains(target) ||
                        rInfo.activityInfo.name.toLowerCase().contains(target)) {
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Android Weather Forecast app");
                    String APP_LINK = "https://play.google.com/store/apps/details?id=com.weather.forecast.daily";
                    shareIntent.putExtra(Intent.EXTRA_TEXT, APP_LINK);
                    shareIntent.setPackage(rInfo.activityInfo.packageName);
                    return shareIntent;
                }
            }
        }
        // null tells shareApp to skip this keyword.
        return null;
    }
}
