// Stand-in for the callback interface of the SUNMI/woyou built-in printer service (woyou.aidlservice.jiuiv5),
// written for this project with only what the app uses. The printer service is a device: the app binds to it.
package woyou.aidlservice.jiuiv5;

/**
 * Results of a print call, sent back by the printer service.
 */
interface ICallback {
    oneway void onRunResult(boolean isSuccess);

    oneway void onReturnString(String result);

    oneway void onRaiseException(int code, String msg);
}
