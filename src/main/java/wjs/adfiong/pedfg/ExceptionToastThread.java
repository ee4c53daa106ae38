package wjs.adfiong.pedfg;

import android.os.Looper;
import android.widget.Toast;

class ExceptionToastThread extends Thread
{
	final ExceptionReporter  owner;

    final String message;

    ExceptionToastThread(ExceptionReporter reporter, String s)
    {
        owner = reporter;
        message = s;
    }

    public void run()
    {
        Looper.prepare();
        Toast.makeText(ExceptionReporter.context, (new StringBuilder()).append((String)AppConnect.getLocalizedStrings(ExceptionReporter.context).get("exception")).append(message).toString(), 1).show();
        Looper.loop();
    }
}
