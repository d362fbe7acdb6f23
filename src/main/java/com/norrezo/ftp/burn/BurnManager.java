/*
 * Collects BurnClient instances and runs one operation over all of them inside a single progress
 * job, burning with burnAll or backing up with saveAll. Clients run one after another in the order
 * they were added, all on the job's monitor.
 */
package com.norrezo.ftp.burn;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class BurnManager {
    /**
     * Created lazily by addClient; when it is null or empty, both batch methods return without
     * creating a job.
     */
    private List<BurnClient> clients;
    
    public void addClient(BurnClient client) {
        if (clients == null)
            clients = new ArrayList<BurnClient>();
        // Null clients are skipped, so the loops never see one.
        if (client != null)
            clients.add(client);
    }
    
    public void burnClients() {
        if (clients == null || clients.size() <= 0)
            return;
        new ProgressJob("批量下载装置文件") {
            protected void run(IProgressMonitor monitor) {
                // If burnAll throws, the loop stops and later clients are not processed.
                for (BurnClient ct : clients)
                    ct.burnAll(monitor);
            }
        };
    }
    
    public void saveClients() {
        if (clients == null || clients.size() <= 0)
            return;
        new ProgressJob("批量备份装置文件") {
            protected void run(IProgressMonitor monitor) {
                for (BurnClient ct : clients)
                    ct.saveAll(monitor);
            }
        };
    }
}
