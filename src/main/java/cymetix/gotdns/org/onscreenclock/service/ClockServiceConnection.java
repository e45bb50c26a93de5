/*
 * Binds callers to a ClockService in the same process and holds ServiceCommand objects until the
 * binding completes. addCommand runs a command at once when connected and queues it otherwise;
 * onServiceConnected runs the queue in order and then empties it. unbind and a lost connection
 * both clear the service, so later commands queue again.
 */
package cymetix.gotdns.org.onscreenclock.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Connection to the local ClockService; commands added before the service is bound wait and run
 * on connect.
 */
public class ClockServiceConnection implements ServiceConnection {

    public interface ServiceCommand {
        void run(ClockServiceConnection conn);
    }

    private final List<ServiceCommand> pendingCommands = new ArrayList<>();
    private ClockService service;

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((ClockService.LocalBinder) binder).getService();
        // Commands run in the order they were added, and each one sees isConnected as true.
        for (ServiceCommand command : pendingCommands) {
            command.run(this);
        }
        // A command that calls addCommand during this loop runs immediately because service is
        // already set, so the list is not changed while it is being iterated.
        pendingCommands.clear();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    public boolean isConnected() {
        return service != null;
    }

    public ClockService getService() {
        return service;
    }

    public void unbind(Context context) {
        context.unbindService(this);
        // Cleared by hand because onServiceDisconnected is not called after a deliberate unbind.
        service = null;
    }

    public void addCommand(ServiceCommand command) {
        if (isConnected()) {
            command.run(this);
        } else {
            pendingCommands.add(command);
        }
    }
}
