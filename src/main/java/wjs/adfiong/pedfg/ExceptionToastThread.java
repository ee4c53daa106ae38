/*
 * Shows an exception message as a long toast from a background thread, with the localized
 * "exception" label placed before the message.
 */
package wjs.adfiong.pedfg;

import android.os.Looper;
import android.widget.Toast;

class ExceptionToastThread extends Thread
{
	final ExceptionReporter  owner;

    final String message;

    ExceptionToastThread(ExceptionReporter reporter, String message)
    {
        owner = reporter;
        this.message = message;
    }

    public void run()
    {
        // Looper.prepare gives this thread the message loop that a Toast needs. loop() then
        // blocks, so the thread keeps running after the toast appears.
        Looper.prepare();
        Toast.makeText(ExceptionReporter.context, (new StringBuilder()).append((String)AppConnect.getLocalizedStrings(ExceptionReporter.context).get("exception")).append(message).toString(), Toast.LENGTH_LONG).show();
        Looper.loop();
    }
}
