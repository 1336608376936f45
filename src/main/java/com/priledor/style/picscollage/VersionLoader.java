/*
 * Background task that gives RemoteConfig2 its data map and its version map.
 */
package com.priledor.style.picscollage;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

final class VersionLoader implements Runnable {
   final AdSdkManager manager;
   final Application application;

   VersionLoader(AdSdkManager manager, Application application) {
      this.manager = manager;
      this.application = application;
   }

   @Override
   public final void run() {
      // Loads the vendorType asset and passes its Data map to setData; the isEmpty check always
      // passes because vendor is a fixed literal. The raw version resource's map, or null if the
      // resource cannot be read, then goes to setVersion. Any Throwable skips the remaining steps
      // and is logged.
      try {
         Context context = AppContext2.getContext();
         String vendor = "vendorType";

         RemoteConfig2.setData(MapReader.getMap(!TextUtils.isEmpty(vendor) ? LaAssetParser.load(context.getAssets(), vendor) : null, "Data"));
         byte[] content = FileUtils2.readRawResource(application, AdResources.raw.version);
         RemoteConfig2.setVersion(content != null ? JsonUtils.toMap(new String(content)) : null);
      } catch (Throwable e) {
         AdLog.logErrorWithTag("GeVersion", "GoldenEye SDK dones't have a version file");
      }
   }
}
