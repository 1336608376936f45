/*
 * Opens the system app-details settings screen for a package and closes itself on request, driven
 * by its launch intent or by events on the app's EventBus. A setting-detail action opens the
 * details page without animation. A finish action that arrives as a broadcast is re-sent to this
 * activity as an intent and reaches handleIntent through onNewIntent. Subscriptions are made in
 * onCreate and removed in onDestroy, which also posts a destroy event.
 */
package com.tormerio.device.clean.accessibility.agent;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.priledor.style.picscollage.BaseActivity3;
import com.priledor.style.picscollage.Broadcast;
import com.priledor.style.picscollage.EventBus;
import com.priledor.style.picscollage.Logger;
import com.priledor.style.picscollage.Receiver;

public class LaunchpadActivity extends BaseActivity3 {
   private Receiver eventReceiver = new Receiver() {
      @Override
      public final void onReceive(String name, Broadcast broadcast) {
         byte index = -1;
         // The hash picks a candidate and equals confirms it, mapping the two known names to 0 and
         // 1. Any other name stays -1 and is ignored.
         switch(name.hashCode()) {
         case -1707428558:
            if(name.equals("action_finish_activity")) {
               index = 0;
            }
            break;
         case 348725510:
            if(name.equals("action_start_setting_detail")) {
               index = 1;
            }
         }

         switch(index) {
         case 0:
            // CLEAR_TOP with SINGLE_TOP delivers this intent to the running instance through
            // onNewIntent, where the finish action closes it.
            Intent intent = new Intent(LaunchpadActivity.this, LaunchpadActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.setAction("action_finish_activity");
            LaunchpadActivity.this.startActivity(intent);
            return;
         case 1:
            // The broadcast's package name is passed on as is, without the null or empty check
            // that the intent path applies.
            LaunchpadActivity.this.startSettingAppDetail(broadcast.getString("START_SETTING_DETAIL_APP_PACKAGE_NAME"));
         default:
         }
      }
   };

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      EventBus.subscribe("action_finish_activity", this.eventReceiver);
      EventBus.subscribe("action_start_setting_detail", this.eventReceiver);
      this.handleIntent(this.getIntent());
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      EventBus.post("ACTIVITY_DESTROY_ACTION");
      EventBus.unsubscribe(this.eventReceiver);
   }

   @Override
   public void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      this.handleIntent(intent);
   }

   private void handleIntent(Intent intent) {
      String value = intent.getAction();
      byte index = -1;
      switch(value.hashCode()) {
      case -1707428558:
         if(value.equals("action_finish_activity")) {
            index = 0;
         }
         break;
      case 348725510:
         if(value.equals("action_start_setting_detail")) {
            index = 1;
         }
      }

      switch(index) {
      case 0:
         this.finish();
         // Passing zero for both animations suppresses the closing transition.
         this.overridePendingTransition(0, 0);
         return;
      case 1:
         value = intent.getStringExtra("START_SETTING_DETAIL_APP_PACKAGE_NAME");
         // A missing or empty package name makes this a no-op.
         if(value == null || value.isEmpty()) {
            return;
         }

         this.startSettingAppDetail(value);
      default:
      }
   }

   public final void startSettingAppDetail(String packageName) {
      Logger.info("libDevice", "startSettingAppDetailActivity   packageName = " + packageName);
      Uri uri = Uri.fromParts("package", packageName, null);
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.setData(uri);
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
      // Restricting the intent to the com.android.settings package means a device whose settings
      // app uses another package raises ActivityNotFoundException, which is caught below.
      intent.setPackage("com.android.settings");

      // A missing activity, a security denial or a null pointer during launch is caught and
      // ignored, which leaves this activity open.
      try {
         this.startActivity(intent);
         this.overridePendingTransition(0, 0);
      } catch (ActivityNotFoundException e) {
         ;
      } catch (SecurityException e) {
         ;
      } catch (NullPointerException e) {
         ;
      }

   }
}
