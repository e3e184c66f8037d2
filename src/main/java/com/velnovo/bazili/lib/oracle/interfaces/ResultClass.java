/*
 * Gives every ResultInterface callback an empty body, so a subclass can override only the
 * callbacks it needs and ignore the rest.
 */
package com.velnovo.bazili.lib.oracle.interfaces;

public class ResultClass implements ResultInterface
{

    @Override
    public void onBefore()
    {

    }

    @Override
    public void onConnection()
    {

    }

    @Override
    public void onError(String message)
    {

    }

    @Override
    public void onRetry()
    {

    }

    @Override
    public void onResult(String result)
    {

    }

}
