package com.e2e.project.e2e.orbeon;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SubmitWorker {
    
    /**
     * Each call creates a new single-thread executor, so commands from separate calls are not
     * queued behind each other.
     */
    public static void run(Runnable command){
        //执行
        ExecutorService fixedThreadPool = Executors.newSingleThreadExecutor();
        fixedThreadPool.execute(command);
    }
    
}
