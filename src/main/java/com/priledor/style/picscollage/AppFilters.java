/*
 * Assembles HSAppFilter instances for the boost and battery-saver paths from chained exclusion
 * calls and package lists. Both builders start from a fresh HSAppFilter and attach an
 * AllowedPackageRule. With sys true they then add one fixed package. Otherwise they chain the
 * system, launcher, input and alarm exclusions, add a music-player exclusion when music is active
 * at build time, and add a module's ignore list. AllowedPackageRule reads the static
 * blockedPackages and allowedPackages lists, and the blocked list takes precedence. getIgnoreList
 * stands apart: it decodes a stored list and appends a configured one.
 */
package com.priledor.style.picscollage;

import com.tormerio.device.common.HSAppFilter;
import com.bridazo.test.module.batterysaver.BatterySaverContentProvider;
import com.bridazo.test.module.memoryboost.normalboost.NormalBoostProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public final class AppFilters {
    /**
     * Searched with List.contains, so matching is exact and case-sensitive, with no prefix or
     * pattern. It is only consulted after blockedPackages, so names found in both lists, such as
     * com.android.vending, com.android.chrome and com.google.android.apps.maps, never count as
     * allowed.
     */
    private static final List<String> allowedPackages = new ArrayList<>(Arrays.asList("com.yulong.ttwindow", "com.yulong.android.xtimewidget", "com.yulong.android.softmanager", "com.yulong.android.showwidget", "com.yulong.android.seccenter", "com.yulong.android.savepowermanager", "com.yulong.android.network.widget", "com.yulong.android.coolyou", "com.yulong.android.coolshow", "com.yulong.android.calendar.widget", "com.yulong.android.bugreport.client", "com.yulong.android.blacklist", "com.xiaomi.market", "com.xiaomi.gamecenter.pad", "com.xiaomi.gamecenter", "com.xiaomi.dm", "com.xiaomi.account", "com.sonymobile.playanywhere", "com.sonymobile.photoanalyzer", "com.sonymobile.phoneusage", "com.sonymobile.dlna", "com.sonyericsson.usbux", "com.sonyericsson.music", "com.sonyericsson.android.camera", "com.sec.spp.push", "com.sec.pcw.device", "com.sec.pcw", "com.sec.kidsplat.installer", "com.sec.factory", "com.sec.android.service.health.sensor", "com.sec.android.service.cm", "com.sec.android.sCloudSync", "com.sec.android.sCloudRelayData", "com.sec.android.sCloudBackupApp", "com.sec.android.provider.snote", "com.sec.android.provider.badge", "com.sec.android.Kies", "com.sec.android.gallery3d", "com.sec.android.fotaclient", "com.sec.android.favoriteappwidget", "com.sec.android.daemonapp.ap.sinanews", "com.sec.android.daemonapp", "com.sec.android.cloudagent", "com.sec.android.app.voicerecorder", "com.sec.android.app.videoplayer", "com.sec.android.app.SPenKeeper", "com.sec.android.app.shealth", "com.sec.android.app.sbrowser", "com.sec.android.app.popupuireceiver", "com.sec.android.app.parser", "com.sec.android.app.myfiles", "com.sec.android.app.music", "com.sec.android.app.GlanceView", "com.sec.android.app.FileShareServer", "com.sec.android.app.controlpanel", "com.sec.android.app.camera", "com.samsung.shareshot", "com.samsung.scrc.idi.server", "com.samsung.map", "com.samsung.indexservice", "com.samsung.helphub", "com.samsung.android.snote", "com.samsung.android.scloud.backup", "com.samsung.android.MtpApplication", "com.samsung.android.app.pinboard", "com.samsung.android.app.gestureservice", "com.samsung.android.app.filterinstaller", "com.nvwfd.server.internal.protocols", "com.nvidia.NvWFDSvc", "com.nvidia.NvCPLSvc", "com.miui.video", "com.miui.securitycenter", "com.miui.providers.datahub", "com.miui.player", "com.miui.notes", "com.miui.networkassistant", "com.miui.guardprovider", "com.miui.gallery", "com.miui.cloudservice", "com.miui.cloudappbackup", "com.miui.bugreport", "com.lge.smartshare", "com.lge.sizechangable.musicwidget.widget", "com.lge.lockscreensettings", "com.lge.email", "com.lge.dmf.admin", "com.lge.appbox.client", "com.lewa.virusdefense", "com.lewa.updater", "com.lewa.thememanager", "com.lewa.systemclean", "com.lewa.spm", "com.lewa.player", "com.lewa.PIM", "com.lewa.permmanager", "com.lewa.netmgr", "com.lewa.gellary3d", "com.lewa.antitheft", "com.lbe.security.miui", "com.lbe.security.miui", "com.huawei.systemmanager", "com.huawei.numberlocation", "com.huawei.motionservice", "com.huawei.lcagent", "com.huawei.floatMms", "com.huawei.DiagReboot", "com.huawei.camera", "com.huawei.bd", "com.huawei.appmarket", "com.huawei.android.thememanager", "com.huawei.android.pushagent", "com.huawei.android.multiscreen", "com.huawei.android.mewidget", "com.htcmarket", "com.htc.sense.weiboplugin", "com.htc.sense.hsp", "com.htc.providers.settings", "com.htc.musicenhancer", "com.htc.lockscreen", "com.htc.htccnfilemanager", "com.htc.cs.dm", "com.htc.china.location.service", "com.htc.backup", "com.htc.album", "com.google.android.youtube", "com.google.android.tts", "com.google.android.partnersetup", "com.google.android.music", "com.google.android.location", "com.google.android.keep", "com.google.android.inputmethod.latin.dictionarypack", "com.google.android.gsf.login", "com.google.android.googlequicksearchbox", "com.google.android.gms", "com.google.android.gm", "com.google.android.apps.uploader", "com.google.android.apps.sem", "com.google.android.apps.maps", "com.google.android.apps.genie.geniewidget", "com.google.android.apps.docs", "com.android.vending", "com.android.usbui", "com.android.updater", "com.android.thememanager", "com.android.simcardmanagement", "com.android.settings.wifi", "com.android.settings", "com.android.quicksearchbox", "com.android.providers.media", "com.android.providers.drm", "com.android.providers.calendar", "com.android.pagebuddynotisvc", "com.android.packageinstaller", "com.android.ota", "com.android.musicfx", "com.android.mediacenter", "com.android.keychain", "com.android.gallery3d", "com.android.fileexplorer", "com.android.externalstorage", "com.android.exchange", "com.android.email", "com.android.documentsui", "com.android.deskclock", "com.android.defcontainer", "com.android.coolwind", "com.android.chrome", "com.android.cellbroadcastreceiver", "com.android.camera2", "com.android.calendar", "com.android.browser.provider", "com.android.browser", "com.qualcomm.svi", "com.qualcomm.qcrilmsgtunnel", "com.mediatek.batterywarning", "com.mediatek.atci.service", "sstream.app", "org.simalliance.openmobileapi.service", "org.cyanogenmod.voiceplus", "org.cyanogenmod.themes.provider", "org.cyanogenmod.theme.chooser", "eu.chainfire.supersu", "de.robv.android.xposed.installer", "com.vlife.huawei.wallpaper", "com.trafficctr.miui", "com.svox.pico", "com.policydm", "com.osp.app.signin", "com.lgespellcheckerjb.inputmethod.latin", "com.leg.music", "com.kingroot.kinguser", "com.iflytek.speechcloud", "com.icoolme.android.upgrade", "com.gsma.services.nfc", "com.fmm.ds", "com.fmm.dm", "com.diotek.mini_penmemo", "com.cootek.smartdialer_oem_module", "com.birdstep.android.cm", "com.autonavi.xmgd.navigator.keyboard", "com.akazam.android.wlandialer",

            "tv.peel.samsung.app", "fire.blue.thema.ball", "mo4apps.gamingwallpapers", "com.brit.swiftblack.layers", "com.ram.transparentlivewallpaper", "live.wallpaper.for.galaxy.j2", "com.myhomescreen.sms", "us.zoom.videomeetings", "com.Slack", "com.yanflex.craigslist", "com.color.call.flash.colorphone", "com.ubercab.driver", "panda.keyboard.emoji.theme", "com.edzondm.linebit", "com.jndapp.iconpack.simplicon", "com.actionlauncher.adaptiveiconpack", "com.jndapp.minimal.o.iconpac", "droom.sleepIfUCan", "com.cozi.androidfree", "com.trello", "com.wunderkinder.wunderlistandroid", "org.dayup.gtask.key", "com.anydo", "com.tdr3.hs.android", "com.todoist", "com.google.android.apps.chromecast.app", "com.google.android.talk", "com.google.android.calendar", "com.freevpnintouch", "com.nordvpn.android", "free.vpn.unblock.proxy.turbovpn", "hotspotshield.android.vpn", "com.privateinternetaccess.android", "com.avg.android.vpn", "com.mcafee.safeconnect.android", "com.appatomic.vpnhub", "com.ehawk.proxy.freevpn", "com.expressvpn.vpn", "com.goldenfrog.vyprvpn.app", "free.vpn.unblock.proxy.vpn.master.pro", "com.security.xvpn.z35kb", "us.unbounded.vpn_private", "com.vpnproxy.vpn.free", "com.fsecure.freedome.vpn.security.privacy.android", "com.kaspersky.secure.connection", "com.surfeasy", "com.simplexsolutionsinc.vpn_unlimited"));
    private static final Pattern vendorPackagePattern = Pattern.compile("com\\.motorola.*|system|com\\.android.*|com\\.htc.*|com\\.huawei.*|com\\.lge.*|com\\.miui.*");

    // 不会被规则匹配的包名，主要是谷歌应用以及vending
    private static final List<String> blockedPackages = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.dialer", "com.google.android.apps.maps", "com.google.android.apps.plus", "com.android.chrome", "com.google.android.apps.walletnfcrel", "com.google.android.videos", "com.google.android.apps.photos", "com.google.android.apps.books", "com.android.providers.userdictionary", "com.google.android.play.games", "com.google.android.apps.magazines", "com.google.android.GoogleCamera"));

    /**
     * Each entry is stored with every character code one lower than the text getIgnoreList
     * returns, and decodeShifted undoes the shift. Nothing else in this class reads the list, and
     * the shown code never changes it after class initialization.
     */
    private static final List<String> encodedIgnoreList = new ArrayList<>(Arrays.asList("bnl-hmrs`fq`l-`mcqnhc", "bnl-svhssdq-`mcqnhc", "bnl-vg`sr`oo", "bnl-rm`obg`s-`mcqnhc", "bnl-e`bdannj-j`s`m`", "bnl-e`bdannj-nqb`", "bnl-shmcdq", "bnl-e`bdannj-lkhsd", "alr-l`hm", "bnl-rxl`msdb-lnahkdrdbtqhsx", "bnl-g`vj-rdbtqhsx", "bnl-vr`mcqnhc-rthsd", "bnl-dg`vj-`mshuhqtr-`ooknbj-vheh", "bnl-`u`rs-`mcqnhc-lnahkdrdbtqhsx", "bnl-knnjnts", "bnl-`l`yhmf-rdbtqhsxknbj", "bnl-ia-rdbtqhsx", "bnl-a`rr-bkd`mdq-rdbtqhsx", "bnl-drds-dlr1-fo", "bnl-yqfht-`mshuhqtr", "bnl-blrdbtqhsx-khsd", "rdbtqhsx-`ooknbj-ehmfdqoqhms-oqnsdbsnq-oqn", "nqf-l`kv`qdaxsdr-`mshl`kv`qd", "bnl-or`ed-lrthsd", "bnl-`mshuhqtr-s`akds", "rdbtqhsx-`ooknbj-ehmfdqoqhms-oqnsdbsnq", "bnl-vdaqnns-rdbtqhsx", "bnl-e`rssq`bj-rdbtqhsx", "bnl-hnahs-lnahkdb`qd", "bnl-ahscdedmcdq-rdbtqhsx", "nqf-`mshuhqtr-s`akds", "bnl-bkd`ml`rsdq-rdbtqhsx", "bnl-phgnn-rdbtqhsx", "bnl-phgnn-rdbtqhsx-khsd", "bnl-phgnn-lr`ed^sv", "bnl-j`rodqrjx-jdr", "nqf-`mshuhqtr", "bnl-hmfq`lknv-`mshuhqtr", "bnl-hmfq`lgh-`mshuhqtr", "bnl-`mshuhqtr", "bnl-rjxod-onk`qhr", "bnl-ohmsdqdrs", "bn-uhmd-`mcqnhc"));

    // 每个字符的编码值加 1 得到原文
    private static String decodeShifted(String encoded) {
        // Keeps length and order, so an empty input gives an empty string, and a character of code
        // 97 comes out as 98. The sum is an int cast back to char, so a code of 0xFFFF would wrap
        // to 0.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < encoded.length(); i++) {
            sb.append((char) (encoded.charAt(i) + 1));
        }
        return sb.toString();
    }

    public static AllowedPackageRule newRule() {
        // Returns a new rule on each call; the rule holds no fields, so separate instances behave
        // identically.
        return new AllowedPackageRule();
    }

    public static List<String> getIgnoreList() {
        // Builds a new list on every call, so changes a caller makes do not reach
        // encodedIgnoreList. Decoded built-in entries come first, then whatever ConfigManager
        // returns for Application/SupplementedIgnoreList, and duplicates are kept.
        List<String> list = new ArrayList<>();
        for (String encoded : encodedIgnoreList) {
            list.add(decodeShifted(encoded));
        }
        // The configured list is read again on each call, so a change in ConfigManager shows up on
        // the next call.
        list.addAll(ConfigManager.getStringList("Application", "SupplementedIgnoreList"));
        return list;
    }

    /**
     * With sys true, only the allowed-package rule and a one-entry list are applied. Otherwise the
     * system, launcher, input and alarm apps are excluded and the normal boost ignore list is added.
     */
    public static HSAppFilter buildBoostFilter(boolean sys) {
        HSAppFilter filter = new HSAppFilter().addExcludeRule(newRule());
        if (sys) {
            // The same literal also sits in blockedPackages, so AllowedPackageRule never matches
            // this package.
            filter.excludePackages(Arrays.asList("com.android.chrome"));
        } else {
            // Each exclude call returns an HSAppFilter; that result is dropped here, and the later
            // calls go through filter itself.
            filter.excludeSystemApps().excludeLauncherApps().excludeInputApps().excludeAlarmApps();
            // This is checked once, when the filter is built. A filter built while
            // DeviceUtils.isMusicActive2() is false never excludes music players.
            if (DeviceUtils.isMusicActive2()) {
                filter.excludeMusicPlayers();
            }
            // The ignore list is fetched when the filter is built, not each time the filter is
            // applied.
            filter.excludePackages(NormalBoostProvider.getIgnoreList(AppContext.getContext()));
        }
        return filter;
    }

    /**
     * Same shape as buildBoostFilter, but the non-sys branch inserts a CustomFilterAndRule before
     * excludeAlarmApps() and uses the battery saver ignore list.
     */
    public static HSAppFilter buildBatterySaverFilter(boolean sys) {
        HSAppFilter filter = new HSAppFilter().addExcludeRule(newRule());
        if (sys) {
            filter.excludePackages(Arrays.asList("com.android.chrome"));
        } else {
            // Each chained call returns an HSAppFilter. The custom rule and the alarm exclusion
            // are added to the object returned here, while the music and package exclusions below
            // go through filter directly.
            HSAppFilter chained = filter.excludeSystemApps().excludeLauncherApps().excludeInputApps();
            HSAppFilter.CustomFilterAndRule rule = new HSAppFilter.CustomFilterAndRule();
            // The bits are ORed into whatever rule.flags already holds, so at least 4 | 1 = 5 is set.
            rule.flags |= 4;
            rule.flags |= 1;
            chained.addExcludeRule(rule).excludeAlarmApps();
            // This is the same build-time check as in buildBoostFilter.
            if (DeviceUtils.isMusicActive2()) {
                filter.excludeMusicPlayers();
            }
            // Unlike buildBoostFilter, this fetches its ignore list without a Context argument.
            filter.excludePackages(BatterySaverContentProvider.getIgnoreList());
        }
        return filter;
    }

    /**
     * Adapts isAllowedPackage to HSAppFilter.FilterRule; matches uses only getPackageName() of the
     * AppInfo.
     */
    public static final class AllowedPackageRule implements HSAppFilter.FilterRule {
        @Override
        public final boolean matches(HSAppFilter.AppInfo appInfo) {
            return isAllowedPackage(appInfo.getPackageName());
        }

        /**
         * Blocked entries are checked first, so a name in both lists gives false. For example,
         * com.android.chrome returns false, com.trello returns true, and any name in neither list
         * returns false. A null name is in neither ArrayList, so it also gives false.
         */
        public static boolean isAllowedPackage(String packageName) {
            if (blockedPackages.contains(packageName)) {
                return false;
            }
            if (allowedPackages.contains(packageName)) {
                return true;
            }
            return false;
        }
    }
}
