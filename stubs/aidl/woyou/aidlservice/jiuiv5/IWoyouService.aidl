// Stand-in for the interface of the SUNMI/woyou built-in printer service (woyou.aidlservice.jiuiv5), written for
// this project with only what the app uses. The printer service is a device: the app binds to it.
package woyou.aidlservice.jiuiv5;

import woyou.aidlservice.jiuiv5.ICallback;

interface IWoyouService {
    /**
     * Sends raw ESC/POS bytes to the printer; the outcome comes back through callback.
     */
    void sendRAWData(in byte[] data, in ICallback callback);
}
