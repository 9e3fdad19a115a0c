/*
 * Quartz job listener that acts after a successful run of the job keyed "sendReceiveDataJob", and
 * only while the client is started. It stores that run's fire time as the last send time in the
 * client preferences and writes them out. It then refreshes the tray menu on the SWT display
 * thread.
 */
package ch.daldario.cdconline.client.job;

import ch.daldario.cdconline.client.CdCOnlineClient;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.listeners.JobListenerSupport;

/**
 * L'écouteur de l'envoi / réception des données.
 */
public class SendReceiveDataJobListener extends JobListenerSupport {
    /** Logger. */
    private static final Logger LOGGER = LogManager.getLogger(SendReceiveDataJobListener.class);

    /*
     * (non-Javadoc)
     * 
     * @see org.quartz.JobListener#getName()
     */
    @Override
    public String getName() {
        // Quartz keys registered listeners by this name.
        return "sendReceiveDataJobListener"; //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.quartz.listeners.JobListenerSupport#jobWasExecuted(org.quartz.JobExecutionContext, org.quartz.JobExecutionException)
     */
    @Override
    public void jobWasExecuted(final JobExecutionContext context, final JobExecutionException jobException) {

        // S'il n'y a pas eu d'erreur
        if (context.getJobDetail().getKey().getName().equals("sendReceiveDataJob") && jobException == null && CdCOnlineClient.isStarted()) { //$NON-NLS-1$
            LOGGER.debug("Listener call after SendReceiveDataJob execution."); //$NON-NLS-1$

            // On écrit le time d'exécution
            CdCOnlineClient.getPreferences().setLastSendDataJob(context.getFireTime());
            // A failed write is only logged, so the tray menu below is still refreshed.
            try {
                CdCOnlineClient.getPreferences().write();
            } catch (final Exception e) {
                LOGGER.error("Failed to write preferences in send data job", e); //$NON-NLS-1$
            }

            // On update le menu du tray
            Display.getDefault().syncExec(new Runnable() {
                // syncExec runs this on the SWT display thread and keeps the Quartz thread waiting
                // until the menu update returns.
                @Override
                public void run() {
                    CdCOnlineClient.getTray().updateMenu();
                }
            });
        }
    }
}
