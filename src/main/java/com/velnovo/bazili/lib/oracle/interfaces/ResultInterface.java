package com.velnovo.bazili.lib.oracle.interfaces;

/**
 * Callbacks passed as the first argument of each ApiAttributes method. ResultClass gives empty
 * defaults.
 */
public interface ResultInterface
{

    /***
     * http pre execution method. will be executed before every request
     */
    public void onBefore();

    /***
     * http connection method. will be executed on every request
     */
    public void onConnection();

    /***
     * http failure raw message method. will be executed on every failure request
     * @param message raw message of application system failure
     */
    public void onError(String message);

    /***
     * http failure retry method. will be executed on every failure request
     */
    public void onRetry();

    /***
     * http success method. will be executed on every success request
     * @param result raw response data
     */
    public void onResult(String result);
}
