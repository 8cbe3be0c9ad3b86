/*
 * Runnable that drains the owner's queue field c, taking tasks from the front one at a time and
 * running each on the current thread at default priority until the queue is empty.
 */
package com.alipay.apmobilesecuritysdk.g;

final class c implements java.lang.Runnable
{
    final com.alipay.apmobilesecuritysdk.g.b a;
    
    c(com.alipay.apmobilesecuritysdk.g.b owner)
    {
        a = owner;
    }
    
    @Override
    public final void run()
    {
        try
        {
            android.os.Process.setThreadPriority(0);
            while(!a.c.isEmpty())
            {
                Runnable task = (Runnable)a.c.pollFirst();
                if (task != null)
                {
                    task.run();
                }
            }
        }
        catch(Exception ignoredException)
        {
        }
        finally
        {
            // This runs whether the loop ends normally or a task throws, because any exception
            // stops the loop and is swallowed.
            com.alipay.apmobilesecuritysdk.g.b.b(a);
        }
    }
}
