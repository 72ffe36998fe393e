package com.philips.cl.di.saecoavanti.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.TaskStackBuilder;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.views.CoffeeMainActivity;

import java.util.List;

/**
 * Posts Android status-bar notifications whose tap opens CoffeeMainActivity through a back stack
 * built by TaskStackBuilder. notifyBrewingErrors turns a non-empty error list into one maintenance
 * or brewing notification, then stays quiet until an empty list resets the flag.
 * postNotificationIfInitialized and postDetailsNotification post directly. Every post first
 * cancels the pending intent tied to its notification id and then builds a fresh one with that id
 * as request code.
 */
public class NotificationHelper {

    private Context context;
    /**
     * Set after an error notification is posted and cleared by a null or empty error list, so one
     * run of errors yields one notification.
     */
    private boolean notified = false;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void notifyBrewingErrors(List<Integer> errorList) {

        // An empty list means the errors are gone; clearing the flag lets the next run of errors
        // notify again.
        if (errorList == null || errorList.size() == 0) {

            notified = false;

            return;
        }

        // While the app is not initialized nothing is posted and the flag stays false, so a later
        // call can still notify.
        if (CoffeeUtility.isAppInitialized(context)
                && !notified) {


            Recipe recipe = BrewingSessionState.getInstance().getCurrentRecipe();

            // No current recipe is treated as a maintenance error and posted under id 2001;
            // otherwise id 2002 names the recipe being brewed.
            if (recipe == null) {

                AppLog.debug("Notificaton", "Error During Maintenance");

                postNotification(context.getString(R.string.NOTIFICATION_MAINTENANCE_ERROR), 2001);

                notified = true;

            } else {

                AppLog.debug("Notificaton", "Error During Brewing");

                Recipe currentRecipe = BrewingSessionState.getInstance().getCurrentRecipe();

                String coffeeName = currentRecipe.getRecipeName();

                // A favourite shows its own title instead of the recipe name; for example, a
                // favourite titled Morning appears as Morning in the message.
                if (currentRecipe.isFav()) {

                    coffeeName = currentRecipe.getFavTitle();

                }

                // The resource string is used as a format pattern, with the coffee name as its one
                // argument.
                postNotification(String.format(CoffeeUtility.getStringResource(context, R.string.NOTIFICATION_BREWING_ERROR), coffeeName), 2002);

                notified = true;
            }
        }

    }

    public void postNotificationIfInitialized(String notificationMessage, int notificationId) {

        AppLog.debug("Notificaton", "postNotification()");

        if (CoffeeUtility.isAppInitialized(context))
            postNotification(notificationMessage, notificationId);

    }

    private void postNotification(String notificatonMessage, int notificationId) {

        if (context == null) return;

        AppLog.debug("Notificaton", "NotificatonMessage : " + notificatonMessage + " Notification Id :" + notificationId);

        // Cancelling first means the pending intent created below for this id is a new one, not
        // the earlier one still registered.
        cancelNotification(context, notificationId);

        Notification.Builder notificationBuilder =
                new Notification.Builder(context)
                        .setSmallIcon(CoffeeUtility.getAppIconResId())
                        .setContentTitle(context.getText(R.string.App_name))
                        .setContentText(notificatonMessage);


        Intent intent = new Intent(this.context, CoffeeMainActivity.class);
        PendingIntent resultPendingIntent;

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        stackBuilder.addParentStack(CoffeeMainActivity.class);

        stackBuilder.addNextIntent(intent);

        // The notification id doubles as the request code, which is what lets cancelNotification
        // match this pending intent.
        resultPendingIntent =
                stackBuilder.getPendingIntent(
                        notificationId,
                        16);
        notificationBuilder.setContentIntent(resultPendingIntent);

        NotificationManager notificationManagerCompat = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting with an id that is already shown replaces that notification instead of adding
        // another.
        notificationManagerCompat.notify(notificationId, notificationBuilder.build());

    }

    /**
     * Rebuilds the same target, back stack and request code as the posting methods so
     * getPendingIntent yields the matching pending intent, then cancels it.
     */
    private void cancelNotification(Context context, int notificationId) {

        Intent intent = new Intent(this.context, CoffeeMainActivity.class);

        PendingIntent resultPendingIntent;

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        stackBuilder.addParentStack(CoffeeMainActivity.class);

        stackBuilder.addNextIntent(intent);

        resultPendingIntent =
                stackBuilder.getPendingIntent(
                        notificationId,
                        16);

        resultPendingIntent.cancel();

    }


    /**
     * Posts under the fixed id 2004, so each call replaces the previous details notification.
     * Returns without posting when the session or context is null.
     */
    public void postDetailsNotification(String notificationMessage, BrewingSessionState session) {

        if (session == null) return;

        if (context == null) return;

        int icon = CoffeeUtility.getAppIconResId();

        AppLog.debug("Notificaton", "Message : " + notificationMessage + "Launch CoffeeDetailsFragment");

        int notificationId = 2004;

        cancelNotification(context, notificationId);

        // Unlike postNotification, this notification is auto-cancelled and disappears once tapped.
        Notification.Builder notificationBuilder =
                new Notification.Builder(context)
                        .setSmallIcon(icon)
                        .setContentTitle(context.getText(R.string.App_name))
                        .setContentText(notificationMessage)
                        .setAutoCancel(true);

        Intent intent = new Intent(context, CoffeeMainActivity.class);

        // The recipe travels in the intent under the key DETAILS for the activity to read back.
        Recipe recipe = new Recipe(session.getCurrentRecipe());
        intent.putExtra("DETAILS", recipe);

        PendingIntent resultPendingIntent;

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        stackBuilder.addParentStack(CoffeeMainActivity.class);

        stackBuilder.addNextIntent(intent);

        // The id as request code lets cancelNotification above drop the previous recipe's intent.
        resultPendingIntent = stackBuilder.getPendingIntent(notificationId,
                        16);


        notificationBuilder.setContentIntent(resultPendingIntent);

        NotificationManager notificationManagerCompat = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManagerCompat.notify(notificationId, notificationBuilder.build());
    }
}
