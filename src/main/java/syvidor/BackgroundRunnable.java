package syvidor;

/**
    BackgroundRunnable is an class for processing a task in a
    background-thread.
*/
public abstract class BackgroundRunnable implements Runnable
{
   private String threadName;
   private boolean started = false;
   /** Must not be volatile; we use the lock for synchronization. */
   private boolean pending = false;
   /** Set while doWork() runs; guarded by the lock like pending. */
   private boolean working = false;
   /** Must be volatile; accessed from caller as well as callee. */
   private volatile boolean stopRequested = false;
   /** Monitor used for signalling between the threads. */
   private Object lock = this;
   /**
        Constructor
    */
   public BackgroundRunnable() { this("EvolverRunnable"); }
    /**
        Constructor
    */
    public BackgroundRunnable(String nameIn) {threadName = nameIn;}
    public void finalize() throws Throwable { super.finalize(); }
    /** @return class name. */
    public String toString() { return getClass().getName(); }
    /**
        Starts the runnable and the background thread.
        If the background thread is already running it will just notify it instead.
    */
    public final void start()
    {
        // started is not synchronized, so start() is expected to be called from one controlling
        // thread.
        if(!started) {
            Thread t;
            (t = new Thread(this)).setName(threadName);
            t.start();
            started = true;
        }
        synchronized(lock) {
            // pending is set under the lock so the worker cannot miss the wakeup between its check
            // and wait().
            pending = true;
            lock.notifyAll();
        }
    }
    /** Blocks until the pending task has finished. */
    public final void waitForCompletion()
    {
        assert(started);
        synchronized(lock) {
            while(pending || working) {
                // Interrupts are printed and the wait resumes; this method returns only when
                // pending and working are cleared.
                try { lock.wait(); } catch(InterruptedException x) { x.printStackTrace(); }
            }
        }
    }
    /** This body manages the thread with a lock; override doWork() in subclasses for
        per-task work. */
    public final void run()
    {
      while(true) {
         synchronized(lock) {
             while(!pending) {
                 try { lock.wait(); } catch(InterruptedException x) { x.printStackTrace(); }
             }
             // The request is taken before doWork(), so a start() or stop() made while it runs
             // stays pending and is seen on the next pass.
             pending = false;
             working = true;
         }
         // Checked after each wakeup, so a stop waits until any running doWork() finishes.
         if(stopRequested) {
            break;
        }
            doWork();
            synchronized(lock) {
               // Cleared after doWork() so waitForCompletion() returns only once the work is done.
               working = false;
            lock.notifyAll();
         }
      }
    }
    /**
        doWork() performs the background task.
        Override this method in subclasses and code the work here.
    */
    public abstract void doWork();
    /**
        Send this background task an asynchronous stop request.
        The thread will exit the next time it is woken and finds the stop request.
    */
    public void stop()
    {
        stopRequested = true;
        // if the thread is running, wake it so it sees the request
        if(started) {
            // Reusing start() sets pending and notifies, waking a waiting worker so it sees the
            // stop flag and exits without running doWork().
            start();
        }
    }
}
