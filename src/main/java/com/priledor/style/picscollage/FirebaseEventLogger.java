/*
 * Turns ad SDK lifecycle events into compact analytics records and checks them against analytics
 * naming limits before writing them out through AdLog. logAdEvent maps each SDK event name to an
 * event name, a key and a value. Most values come from buildParams, which packs placement, vendor
 * code, an id hash, reason, timing and UI tag into one "$&"-separated string; a few use joinParams
 * over chosen keys instead. Each record goes through logFirebaseEvent, which stops while
 * AdSdkManager.statusListener is null, then validates with isValidFirebaseEvent and logs according
 * to the configured analytics level.
 */
package com.priledor.style.picscollage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FirebaseEventLogger {
  
  // Event names reserved by Firebase Analytics
  private static final
    String[]
                    RESERVED_EVENTS =
                    new
                                    String[]{
                                    "ad_activeview",
                                    "ad_click",
                                    "ad_exposure",
                                    "ad_impression",
                                    "ad_query",
                                    "adunit_exposure",
                                    "app_clear_data",
                                    "app_uninstall",
                                    "app_update",
                                    "error",
                                    
                                    "first_open",
                                    "first_visit",
                                    "in_app_purchase",
                                    "notification_dismiss",
                                    "notification_foreground",
                                    
                                    "notification_open",
                                    "notification_receive",
                                    "os_update",
                                    "screen_view",
                                    "session_start",
                                    "user_engagement"};
  
  /**
   * Joins the non-empty values of id0, id1 and id2 with underscores, skipping missing ones. Trace:
   * id0 "a", id1 empty, id2 "c" gives "a", then nothing, then "_c", so "a_c". With id0 empty and
   * id1 "b" the result is "_b", because the underscore before each later id depends only on that
   * id being present. The result is empty when all three are missing.
   */
  private static
    String buildIdKey(
                    Map<String, String> map) {
    StringBuffer stringBuffer =
                    new StringBuffer();
    // TextUtils.isEmpty treats null and "" alike, so an absent key and an empty value both
    // contribute nothing.
    stringBuffer.append(
                    TextUtils
                                    .isEmpty(
                                                    map.get("id0")) ?
                    "" :
                    map.get("id0"));
    stringBuffer.append(
                    TextUtils
                                    .isEmpty(
                                                    map.get("id1")) ?
                    "" :
                    "_");
    stringBuffer.append(
                    TextUtils
                                    .isEmpty(
                                                    map.get("id1")) ?
                    "" :
                    map.get("id1"));
    stringBuffer.append(
                    TextUtils
                                    .isEmpty(
                                                    map.get("id2")) ?
                    "" :
                    "_");
    stringBuffer.append(
                    TextUtils
                                    .isEmpty(
                                                    map.get("id2")) ?
                    "" :
                    map.get("id2"));
    
    return stringBuffer
                    .toString();
  }
  
  /**
   * Builds the value shared by most ad events: the placement name first, then each present field
   * prefixed by "$&". The fields follow in a fixed order: vendor code, id hash tail, reason,
   * reason description, elapsed time and UI tag. Example: placement "home_banner", a vendor the
   * remote table maps to 2, reason "timeout" and a non-empty hash H give "home_banner$&2$&" + last
   * 10 of H + "$&timeout". With no placement the string starts with "$&".
   */
  private static
    String buildParams(
                    Map<String, String> map) {
    StringBuilder stringBuilder =
                    new StringBuilder();
    String
                    placementName =
                    map.get(
                                    "placement_name");
    
    String
                    vendor =
                    map.get(
                                    "vendor");
    // Hash of the joined ids from buildIdKey. Only its last 10 characters reach the output, so the
    // substring below needs a hash at least 10 characters long.
    String
                    idHash =
                    CryptoHelper
                                    .md5Hex(
                                                    buildIdKey(
                                                                    map));
    String
                    reason =
                    map.get(
                                    "reason");
    String reasonDescription =
                    map.get(
                                    "reason_description");
    String
                    elapsedTime =
                    map.get(
                                    "elapsed_time");
    
    String
                    uiTag =
                    map.get(
                                    "ui_tag");
    if (!TextUtils
                    .isEmpty(
                                    placementName)) {
      // Truncates to 30 characters: a 45-character name keeps its first 30, while one of exactly
      // 30 passes through unchanged.
      stringBuilder
                      .append(
                                      placementName
                                                      .length() >=
                                      30 ?
                                      placementName
                                                      .substring(
                                                                      0,
                                                                      30) :
                                      placementName);
    }
    
    // The remote data map is read on every call and looked up by the vendor's lowercase form, so
    // "Vendor" and "vendor" reach the same entry. Locale.ENGLISH keeps the lowercasing independent
    // of the device language.
    Map vendorTypes =
                    RemoteConfig2
                                    .getData();
    // When the vendor is empty or there is no remote map, no vendor field is written at all, not
    // even a separator.
    if (!TextUtils
                    .isEmpty(
                                    vendor) &&
        vendorTypes !=
        null) {
      if (vendorTypes
              .containsKey(
                              vendor
                                      .toLowerCase(Locale.ENGLISH))) {
        StringBuilder field =
                        new StringBuilder(
                                        "$&");
        
        field
                        .append(
                                        vendorTypes
                                                        .get(
                                                                        vendor
                                                                                        .toLowerCase(Locale.ENGLISH)));
        stringBuilder
                        .append(
                                        field
                                                        .toString());
      }
      else {
        // An unmapped vendor is reported as its own AcbAdEvent_FirebaseTest event with key
        // vendorType, then written using the entry stored under "other". This nested record passes
        // through logFirebaseEvent's full validation and level handling.
        logFirebaseEvent(
                        "AcbAdEvent_FirebaseTest",
                        "vendorType",
                        vendor
                                        .toLowerCase(Locale.ENGLISH));
        StringBuilder field =
                        new StringBuilder(
                                        "$&");
        
        field
                        .append(
                                        vendorTypes
                                                        .get("other"));
        stringBuilder
                        .append(
                                        field
                                                        .toString());
      }
    }
    if (!TextUtils
                    .isEmpty(
                                    idHash)) {
      StringBuilder field =
                      new StringBuilder(
                                      "$&");
      
      // Keeps the final 10 characters: for a 32-character hash this is substring(22, 32).
      field
                      .append(
                                      idHash
                                                      .substring(
                                                                      idHash
                                                                                      .length() -
                                                                      10,
                                                                      idHash
                                                                                      .length()));
      stringBuilder
                      .append(
                                      field
                                                      .toString());
    }
    if (!TextUtils
                    .isEmpty(
                                    reason)) {
      // Reason, reason description and elapsed time are copied as given, with no trimming or
      // length cap. Long values can therefore push the total past the 100-character limit that
      // isValidFirebaseEvent checks.
      StringBuilder field =
                      new StringBuilder();
      field
                      .append("$&");
      field
                      .append(
                                      reason);
      stringBuilder
                      .append(
                                      field
                                                      .toString());
    }
    if (!TextUtils
                    .isEmpty(
                                    reasonDescription)) {
      
      StringBuilder field =
                      new StringBuilder();
      field
                      .append("$&");
      field
                      .append(
                                      reasonDescription);
      stringBuilder
                      .append(
                                      field
                                                      .toString());
    }
    if (!TextUtils
                    .isEmpty(
                                      elapsedTime)) {
      StringBuilder field =
                      new StringBuilder();
      field
                      .append("$&");
      field
                      .append(
                                      elapsedTime);
      stringBuilder
                      .append(
                                      field
                                                      .toString());
    }
    // A UI tag equal to the placement name, ignoring case, is written as the short marker "$&0"
    // instead of repeating the name. Example: placement "Home" with ui_tag "home" ends in "$&0".
    // Any other tag gets the usual separator.
    if (!TextUtils
                    .isEmpty(
                                    uiTag)) {
      if (
              uiTag
                      .equalsIgnoreCase(
                                      placementName)) {
        uiTag =
                        "$&0";
      }
      else {
        StringBuilder field =
                        new StringBuilder();
        field
                        .append(
                                        "$&");
        field
                        .append(
                                        uiTag);
        uiTag =
                        field
                                        .toString();
      }
      stringBuilder
                      .append(
                                      uiTag);
    }
    
    return stringBuilder
                    .toString();
  }
  
  /**
   * Concatenates the values of the listed keys in list order, putting "$&" before a present key
   * only once something has already been written. Example: keys placement_name, vendor, ui_tag
   * with map {placement_name: p, ui_tag: u} give "p", then nothing for the absent vendor, then
   * "$&u", so "p$&u". If the first present value is an empty string the builder stays empty, and
   * the next value also gets no separator.
   */
  private static
    String joinParams(
                    Map<String, String> map,
                              List<String> list) {
    StringBuilder stringBuilder =
                    new StringBuilder();
    Iterator<String> iterator =
                    list
                                    .iterator();
    while (
            iterator
                    .hasNext()) {
      String key =
                      iterator
                                      .next();
      String part;
      // The builder's length, not the loop position, decides the separator, so keys missing at the
      // start of the list never cause a leading "$&".
      if (
              stringBuilder
                              .length() !=
              0) {
        if (
                map
                        .containsKey(
                                        key)) {
          part =
                          "$&";
        }
        else {
          part =
                          "";
        }
        stringBuilder
                        .append(
                                        part);
      }
      if (
              map
                      .containsKey(
                                      key)) {
        part =
                        map
                                        .get(
                                                        key);
      }
      else {
        part =
                        "";
      }
      stringBuilder
                      .append(
                                      part);
    }
    
    return stringBuilder
                    .toString();
  }
  
  /**
   * Returns true only when eventName matches none of the reserved names, so false means the name is
   * reserved.
   */
  private static
    boolean isReservedEvent(
                    String eventName) {
    // Linear scan over the 21 names. The comparison is exact and case-sensitive, so "Error" is not
    // matched while "error" is.
    for (
            int i =
            0;
            i <
            RESERVED_EVENTS.length;
            i++) {
      if (eventName
              .equals(RESERVED_EVENTS[i])) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Maps an SDK event name in two steps. The first switch turns the name into a case number; the
   * second picks the analytics event name, key and value for that case, and one logFirebaseEvent
   * call at the end writes it. Unknown names get 65535 and return without logging anything. Events
   * in one group share an event name and differ by key: ad_load and ad_preload both become
   * AcbAdEvent_AppLoadAd, with keys load and preload. The map is only read.
   */
  public static
    void logAdEvent(
                    String sdkEventName,
                              Map<String, String> map) {
    // The case number is held in a char. 65535 is the largest char value and serves as the
    // no-match marker, which the second switch sends to its default branch.
    char eventCase;
    switch (
            sdkEventName) {
      case "ad_load":
        eventCase =
                        0;
        break;
      case "ad_load_cancel":
        eventCase =
                        1;
        break;
      case "ad_load_success":
        eventCase =
                        2;
        break;
      case "ad_load_failed":
        eventCase =
                        3;
        break;
      case "ad_preload":
        eventCase =
                        4;
        break;
      case "ad_fetch":
        eventCase =
                        5;
        break;
      case "ad_fetch_success":
        eventCase =
                        6;
        break;
      case "ad_fetch_failed":
        eventCase =
                        7;
        break;
      case "ad_show":
        eventCase =
                        8;
        break;
      case "ad_show_success":
        eventCase =
                        9;
        break;
      case "ad_show_failed":
        eventCase =
                        10;
        break;
      case "ad_click":
        eventCase =
                        11;
        break;
      case "ad_close":
        eventCase =
                        12;
        break;
      case "ad_reward":
        eventCase =
                        13;
        break;
      case "strategy_start":
        eventCase =
                        14;
        break;
      case "strategy_success":
        eventCase =
                        15;
        break;
      case "strategy_failed":
        eventCase =
                        16;
        break;
      case "ad_discard":
        eventCase =
                        17;
        break;
      case "adapter_request":
        eventCase =
                        18;
        break;
      case "adapter_failed":
        eventCase =
                        19;
        break;
      case "adapter_cancel":
        eventCase =
                        20;
        break;
      case "adapter_success":
        eventCase =
                        21;
        break;
      case "bid":
        eventCase =
                        22;
        break;
      case "bid_success":
        eventCase =
                        23;
        break;
      case "bid_failed":
        eventCase =
                        24;
        break;
      default:
        eventCase =
                        65535;
        break;
    }
    // All three are assigned in every case that reaches the shared call at the end; case 24 and
    // the default return before it.
    String eventName;
    String keyName;
    String value;
    switch (
            eventCase) {
      case 0:
        eventName =
                        "AcbAdEvent_AppLoadAd";
        keyName =
                        "load";
        value =
                        buildParams(
                                        map);
        break;
      case 1:
        eventName =
                        "AcbAdEvent_AppLoadAd";
        keyName =
                        "cancel";
        value =
                        buildParams(
                                        map);
        break;
      case 2:
        eventName =
                        "AcbAdEvent_AppLoadAdFinished";
        keyName =
                        "load_success";
        value =
                        buildParams(
                                        map);
        break;
      case 3:
        eventName =
                        "AcbAdEvent_AppLoadAdFinished";
        keyName =
                        "failed";
        value =
                        buildParams(
                                        map);
        break;
      // Preload and fetch phases share AcbAdEvent_AppLoadAd with load and cancel, whereas load
      // success and failure go to AcbAdEvent_AppLoadAdFinished.
      case 4:
        eventName =
                        "AcbAdEvent_AppLoadAd";
        keyName =
                        "preload";
        value =
                        buildParams(
                                        map);
        break;
      case 5:
        eventName =
                        "AcbAdEvent_AppLoadAd";
        keyName =
                        "fetch";
        value =
                        buildParams(
                                        map);
        break;
      case 6:
        eventName =
                        "AcbAdEvent_AppLoadAd";
        keyName =
                        "fetch_success";
        value =
                        buildParams(
                                        map);
        break;
      case 7:
        eventName =
                        "AcbAdEvent_AppLoadAd";
        keyName =
                        "fetch_failed";
        value =
                        buildParams(
                                        map);
        break;
      case 8:
        eventName =
                        "AcbAdEvent_AppShowAd";
        keyName =
                        "show";
        value =
                        buildParams(
                                        map);
        break;
      // A successful show writes three records. First comes show_success, then an
      // AcbAds_Info_Impression detail from placement, raw vendor name and ui_tag, and finally the
      // impression summary from placement and ui_tag through the shared call below. The detail
      // carries the vendor name itself, not the remote vendor code.
      case 9:
        logFirebaseEvent(
                        "AcbAdEvent_AppShowAd",
                        "show_success",
                        buildParams(
                                        map));
        logFirebaseEvent(
                        "AcbAds_Info_Impression",
                        "detail",
                        joinParams(
                                        map,
                                        Arrays
                                                        .asList(
                                                                        "placement_name",
                                                                        "vendor",
                                                                        "ui_tag")));
        eventName =
                        "AcbAds_Info_Impression";
        keyName =
                        "summary";
        value =
                        joinParams(
                                        map,
                                        Arrays
                                                        .asList(
                                                                        "placement_name",
                                                                        "ui_tag"));
        break;
      case 10:
        eventName =
                        "AcbAdEvent_AppShowAd";
        keyName =
                        "show_failed";
        value =
                        buildParams(
                                        map);
        break;
      
      case 11:
        eventName =
                        "AcbAdEvent_AppShowAd";
        keyName =
                        "click";
        value =
                        buildParams(
                                        map);
        break;
      case 12:
        eventName =
                        "AcbAdEvent_AppShowAd";
        keyName =
                        "close";
        value =
                        buildParams(
                                        map);
        break;
      
      case 13:
        eventName =
                        "AcbAdEvent_AppShowAd";
        keyName =
                        "reward";
        value =
                        buildParams(
                                        map);
        break;
      
      // Strategy start uses joinParams over placement_name and strategy_type instead of
      // buildParams, so no vendor code or id hash appears in it. For example, placement p and
      // strategy type t give "p$&t".
      case 14:
        eventName =
                        "AcbAdEvent_StrategyRequest";
        keyName =
                        "strategy_start";
        value =
                        joinParams(
                                        map,
                                        Arrays
                                                        .asList(
                                                                        "placement_name",
                                                                        "strategy_type"));
        break;
      
      case 15:
        eventName =
                        "AcbAdEvent_StrategyRequest";
        keyName =
                        "strategy_success";
        value =
                        buildParams(
                                        map);
        break;
      
      case 16:
        eventName =
                        "AcbAdEvent_StrategyRequest";
        keyName =
                        "strategy_failed";
        value =
                        buildParams(
                                        map);
        break;
      
      case 17:
        eventName =
                        "AcbAdEvent_StrategyRequest";
        keyName =
                        "discard_ad";
        value =
                        buildParams(
                                        map);
        break;
      
      // Adapter request, failure, cancel, success and bid outcomes share
      // AcbAdEvent_AdapterRequest. The keys failed and cancel also appear under the load events,
      // so only the event name tells them apart.
      case 18:
        eventName =
                        "AcbAdEvent_AdapterRequest";
        keyName =
                        "request";
        value =
                        buildParams(
                                        map);
        break;
      
      case 19:
        eventName =
                        "AcbAdEvent_AdapterRequest";
        keyName =
                        "failed";
        value =
                        buildParams(
                                        map);
        break;
      
      case 20:
        eventName =
                        "AcbAdEvent_AdapterRequest";
        keyName =
                        "cancel";
        value =
                        buildParams(
                                        map);
        break;
      
      case 21:
        eventName =
                        "AcbAdEvent_AdapterRequest";
        keyName =
                        "request_success";
        value =
                        buildParams(
                                        map);
        break;
      
      case 22:
        eventName =
                        "AcbAdEvent_AdapterRequest";
        keyName =
                        "bid";
        value =
                        buildParams(
                                        map);
        break;
      
      case 23:
        eventName =
                        "AcbAdEvent_AdapterRequest";
        keyName =
                        "bid_success";
        value =
                        buildParams(
                                        map);
        break;
      
      // bid_failed is logged here directly and then falls into default, whose return skips the
      // shared call below, so it is written exactly once.
      case 24:
        logFirebaseEvent(
                        "AcbAdEvent_AdapterRequest",
                        "bid_failed",
                        buildParams(
                                        map));
      default:
        return;
    }
    // Reached by every mapped case except 24.
    logFirebaseEvent(
                    eventName,
                    keyName,
                    value);
  }
  
  /**
   * Validates a record and logs it according to the analytics level. Nothing happens, not even the
   * over-limit message, while AdSdkManager.statusListener is null. A valid record is logged in
   * full when the level is none or debug, and otherwise only when its event name starts with
   * AcbAds_Info_. An invalid record produces a fixed message instead.
   */
  @SuppressLint("MissingPermission")
  public static
    void logFirebaseEvent(
                    String eventName,
                              String keyName,
                              String value) {
    Bundle bundle =
                    new Bundle();
    
    bundle
                    .putString(keyName,
                               value);
    if (AdSdkManager.statusListener ==
        null) {
      return;
    }
    if (
            isValidFirebaseEvent(
                            eventName,
                            keyName,
                            value)) {
      
      // The level is read from the remote path app / firebaseAnalyticsLevel. When that yields an
      // empty string, the SDK manager's log level is used instead.
      String level =
                      RemoteConfig2.getString(
                                      "info",
                                      new String[]{"app",
                                      "firebaseAnalyticsLevel"});
      if (TextUtils
                      .isEmpty(level)) {
        level =
                        AdSdkManager
                                        .SingletonHolder
                                        .getInstance()
                                        .getLogLevel();
      }
      char levelCase = 65535;
      // The hash code only selects a candidate; the equals check confirms it, since different
      // strings can share a hash. Any other level, such as info or "Debug" with a capital letter,
      // keeps levelCase at 65535 and lands in the default branch.
      switch (level.hashCode()) {
        case 3387192:
          if (level.equals("none")) {
            levelCase = 0;
            break;
          }
          break;
        case 95458899:
          if (level.equals("debug")) {
            levelCase = 1;
            break;
          }
          break;
        default:
          break;
      }
      switch (
              levelCase) {
        case 0:
          StringBuilder stringBuilder =
                          new StringBuilder();
          stringBuilder
                          .append(
                                          "eventName ====>");
          
          stringBuilder
                          .append(eventName);
          stringBuilder
                          .append(
                                          "; keyName====>");
          stringBuilder
                          .append(keyName);
          stringBuilder
                          .append(
                                          "; value====>");
          stringBuilder
                          .append(value);
          AdLog
                          .logDebugWithTag(
                                          "flurryModify_firebase",
                                          stringBuilder
                                                          .toString());
          break;
        case 1:
          StringBuilder debugBuilder =
                          new StringBuilder();
          debugBuilder
                          .append(
                                          "eventName ====>");
          debugBuilder
                          .append(eventName);
          debugBuilder
                          .append(
                                          "; keyName====>");
          debugBuilder
                          .append(keyName);
          debugBuilder
                          .append(
                                          "; value====>");
          debugBuilder
                          .append(value);
          AdLog
                          .logDebugWithTag(
                                          "flurryModify_firebase",
                                          debugBuilder
                                                          .toString());
          break;
        default:
          // At other levels only events whose name starts with AcbAds_Info_, such as the
          // impression detail and summary, are logged.
          if (
                  eventName
                          .startsWith(
                                          "AcbAds_Info_")) {
            StringBuilder infoBuilder =
                            new StringBuilder();
            infoBuilder
                            .append(
                                            "eventName ====>");
            infoBuilder
                            .append(eventName);
            infoBuilder
                            .append(
                                            "; keyName====>");
            infoBuilder
                            .append(keyName);
            infoBuilder
                            .append(
                                            "; value====>");
            infoBuilder
                            .append(value);
            AdLog
                            .logDebugWithTag(
                                            "flurryModify_firebase",
                                            infoBuilder
                                                            .toString());
            
          }
          break;
      }
      
      return;
    }
    
    // Reached only when validation returned false, which happens only in non-debuggable builds;
    // the debuggable path throws instead.
    AdLog
                    .logDebugWithTag(
                                    "flurryModify_firebase",
                                    "this data is exceed firebase limit");
  }
  
  /**
   * Applies one rule set in two modes. In debuggable builds each rule throws an AssertionError
   * naming the first rule broken; otherwise any broken rule makes the method return false. The
   * rules: event and key names at most 40 characters, value at most 100, and the event name
   * neither starting with one of the three listed prefixes nor appearing in RESERVED_EVENTS. The
   * key must also start with an ASCII letter, and both names may use only ASCII letters, digits
   * and underscores. Example: AcbAdEvent_AppLoadAd (20 characters) with key load passes, while a
   * key 1st fails.
   */
  private static
    boolean isValidFirebaseEvent(
                    String eventName,
                              String keyName,
                              String value) {
    // The patterns are compiled on each call. With the ^ and $ anchors and matches(), the whole
    // name must fit, so "load-ad" fails because of the hyphen.
    Pattern pattern =
                    Pattern
                                    .compile(
                                                    "^[0-9a-zA-Z_]+$");
    Matcher eventNameMatcher =
                    pattern
                                    .matcher(
                                                    eventName);
    Matcher keyNameMatcher =
                    pattern
                                    .matcher(
                                                    keyName);
    // Only the first character of the key is tested here, so keyName must be non-empty for
    // substring(0, 1).
    Matcher keyFirstLetterMatcher =
                    Pattern
                                    .compile(
                                                    "^[a-zA-Z]+$")
                                    .matcher(
                                                    keyName
                                                                    .substring(
                                                                                    0,
                                                                                    1));
    // The debuggable checks run in a fixed order, so a name breaking several rules reports the
    // length rule first.
    if (AdLog
                    .isDebuggable()) {
      if (
              eventName
                      .length() >
              40) {
        throw new AssertionError(
                        "firebase event name is > 40 character");
      }
      if (
              keyName
                      .length() >
              40) {
        throw new AssertionError(
                        "firebase key name is > 40 character");
      }
      if (
              value.length() >
              100) {
        throw new AssertionError(
                        "firebase value is > 100 character");
      }
      if (
              eventName
                      .startsWith(
                                      "FixBaseX") ||
              eventName
                      .startsWith(
                                      "GoGeLyz") ||
              eventName
                      .startsWith(
                                      "GAI")) {
        throw new AssertionError(
                        "firebase event name is begin with FixBaseX or GoGeLyz or GAI");
      }
      // isReservedEvent returns false for a reserved name, hence the negation; an event called
      // screen_view stops here.
      if (!isReservedEvent(
                      eventName)) {
        throw new AssertionError(
                        "firebase event name is user google " +
                        "event " +
                        eventName);
      }
      if (!keyFirstLetterMatcher
                      .matches()) {
        throw new AssertionError(
                        "firebase key name is not english letter");
      }
      if (!eventNameMatcher
                      .matches() ||
          !keyNameMatcher
                          .matches()) {
        throw new AssertionError(
                        "firebase event or key name is 0-9 or a-z or A-Z or _");
      }
    }
    else {
      // Release builds evaluate the same rules in one short-circuit expression and return false,
      // leaving the message to logFirebaseEvent.
      if (
              eventName
                      .length() >
              40 ||
              keyName
                              .length() >
              40 ||
              value
                              .length() >
              100 ||
              eventName
                              .startsWith(
                                              "FixBaseX") ||
              eventName
                              .startsWith(
                                              "GoGeLyz") ||
              eventName
                              .startsWith(
                                              "GAI") ||
              !isReservedEvent(
                              eventName) ||
              !keyFirstLetterMatcher
                              .matches() ||
              !eventNameMatcher
                              .matches() ||
              !keyNameMatcher
                              .matches()) {
        return false;
      }
    }
    return true;
  }
}
