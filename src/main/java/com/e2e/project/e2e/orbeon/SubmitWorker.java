package com.e2e.project.e2e.orbeon;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SubmitWorker {
    
    private static final ExecutorService fixedThreadPool = Executors.newSingleThreadExecutor();

    /**
     * Every call queues its command on the one single-thread executor, so commands run one after
     * another.
     */
    public static void run(Runnable command){
        //执行
        fixedThreadPool.execute(command);
    }
    
}
