/*
 * Runs a task's encryption step on the calling thread. When the task asks to skip work, it only
 * marks encryption started and complete and reports 100 percent. Otherwise it encrypts the task's
 * downloaded bytes through a cryptography manager, retrying after an OutOfMemoryError with a
 * garbage collection and a sleep, and stores the result back on the task. Interruption is checked
 * between steps and ends the run. On both paths a finally block sets the final state, clears the
 * task's current thread and clears the interrupt flag.
 */
package ro.ixnenia.filedownloader.workers;

import android.content.Context;
import android.os.SystemClock;

import ro.ixnenia.filedownloader.Task;
import ro.ixnenia.filedownloader.utils.crypto.AbstractCryptographyManager;
import ro.ixnenia.filedownloader.utils.crypto.DefaultCryptographyManager;

import timber.log.Timber;

public final class EncryptionWorker extends AbstractWorker {
	private AbstractCryptographyManager cryptographyManager;
	
	public EncryptionWorker(
			Context context,
			EncryptionWorkerTaskCallbacks task,
			AbstractCryptographyManager cryptographyManager) {
		super(context, task);
		setType(AbstractWorker.Type.ENCRYPTION);
		setCryptographyManager(cryptographyManager);
	}
	
	@Override
	public void run() {
		super.run();
		
		// Skip path: no bytes are touched, and the finally block marks the step completed even if
		// an interrupt cut it short.
		if(getTask().skipWork()) {
			try {
				if(Thread.interrupted()) {
					throw new InterruptedException();
				}
				
				// Set task state
				getTask().setState(Task.State.ENCRYPTION_STARTED);
				getTask().publishProgress(getType(), 100);
				
				if(Thread.interrupted()) {
					throw new InterruptedException();
				}
			} catch (InterruptedException e) {
				Timber.e(e, null);
			} finally {
				getTask().setState(Task.State.ENCRYPTION_COMPLETED);
				getTask().setCurrentThread(null);
				Thread.interrupted();
			}
		} else {
			byte[] encryptedBytes = getTask().getEncryptedBytes();
			boolean encrypted = false;
			try {
				// Set task state
				getTask().setState(Task.State.ENCRYPTION_STARTED);
				
				if(encryptedBytes == null) {
					// Zero-filled placeholder of the downloaded length. It is only replaced when
					// an encrypt call returns, so if every attempt runs out of memory this array
					// is what gets stored.
					encryptedBytes = new byte[getTask().getDownloadedBytes().length];
				}
				
				if(Thread.interrupted()) {
					throw new InterruptedException();
				}
				
				getTask().publishProgress(getType(), 0);
				
				// Each pass makes one encryption attempt. Only a non-empty result leaves the loop
				// early.
				for(int i=0; i<getNumberOfRetries(); i++) {
					if(Thread.interrupted()) {
						throw new InterruptedException();
					}
					try {
						byte[] downloadedBytes = getTask().getDownloadedBytes();
						
						if(Thread.interrupted()) {
							throw new InterruptedException();
						}
						
						long startTS = SystemClock.elapsedRealtime();
						// The default manager is created lazily and kept in the field, so later
						// attempts reuse it.
						if(getCryptographyManager() == null) {
							setCryptographyManager(new DefaultCryptographyManager());
						}
						encryptedBytes = getCryptographyManager().encrypt(downloadedBytes);
						long endTS = SystemClock.elapsedRealtime();
						
						// Elapsed milliseconds become seconds; for example, 1500 ms is logged as
						// "TIME: 1.5 s".
						Timber.i(new StringBuilder()
								.append(Thread.currentThread().getId())
								.append(".")
								.append(getTask().getTaskItem().getFileName())
								.append(" ")
								.append(String.format("TIME: %s", (double)(endTS - startTS) / 1000 + " s"))
								.toString());
						
						if(Thread.interrupted()) {
							throw new InterruptedException();
						}
						
						// A null or empty result counts as a failed attempt, and the loop tries
						// again.
						if(encryptedBytes != null && encryptedBytes.length > 0) {
							encrypted = true;
							break; // Got the bytes! exit loop
						}
					} catch (Exception e) {
						// Any other exception ends the run at once. Since encrypted is still
						// false, the finally block records ENCRYPTION_FAILED.
						Timber.e(e, null);
						return;
					} catch (OutOfMemoryError e) {
						Timber.e(new StringBuilder()
								.append(Thread.currentThread().getId())
								.append(".")
								.append(getTask().getTaskItem().getFileName())
								.append(" ")
								.append("Out of memory. Throttling.")
								.toString());
						// Requests a collection before sleeping, so the next attempt has a better
						// chance of finding memory.
						System.gc();

						if(Thread.interrupted()) {
							throw new InterruptedException();
						}
						
						try {
							Thread.sleep(getSleepTimeMillis());
						} catch (InterruptedException interruptedException) {
							// An interrupted sleep ends the run, and the finally block still
							// records the failed state.
							return;
						}
					}
				}
				
				// Also reached when every retry is used up. In that case the last result is
				// stored, but the state becomes ENCRYPTION_FAILED.
				getTask().publishProgress(getType(), 100);
				getTask().setEncryptedBytes(encryptedBytes);
			} catch (InterruptedException e) {
				Timber.e(e, null);
			} finally {
				getTask().setState(encrypted ?
						Task.State.ENCRYPTION_COMPLETED : Task.State.ENCRYPTION_FAILED);
				getTask().setCurrentThread(null);
				// Clears any pending interrupt so it does not outlive this run on the same thread.
				Thread.interrupted();
			}
		}
	}
	
	// ---------------------------------------------------------------------------------------------
	// Getters
	// ---------------------------------------------------------------------------------------------
	
	@Override
	public EncryptionWorkerTaskCallbacks getTask() {
		return (EncryptionWorkerTaskCallbacks) super.getTask();
	}
	
	private AbstractCryptographyManager getCryptographyManager() {
		return cryptographyManager;
	}
	
	// ---------------------------------------------------------------------------------------------
	// Setters
	// ---------------------------------------------------------------------------------------------

	public void setCryptographyManager(AbstractCryptographyManager cryptographyManager) {
		this.cryptographyManager = cryptographyManager;
	}
	
	// ---------------------------------------------------------------------------------------------
	// Callbacks interface
	// ---------------------------------------------------------------------------------------------
	
	public interface EncryptionWorkerTaskCallbacks extends AbstractWorkerTaskCallbacks {
		byte[] getDownloadedBytes();
		byte[] getEncryptedBytes();
		void setEncryptedBytes(byte[] bytes);
	}
}
