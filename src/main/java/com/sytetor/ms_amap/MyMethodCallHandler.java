/*
 * Contract for handlers that dispatch method calls and list their method ids.
 */
package com.sytetor.ms_amap;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public interface MyMethodCallHandler {

  void doMethodCall(MethodCall call, MethodChannel.Result result);

  String[] getRegisterMethodIdArray();

}
