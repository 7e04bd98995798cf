package com.e2e.fetcher;

/**
 * every fetcher should have it's own instance (singleton or other types)
 * a fetcher can fetch data and it is responsible to maintain the data
 * the stored data is in DataSink class
 * the fetcher has the ability of managing its own fetch period without view reference
 * the dataSink has the ability of telling the view about change
 *
 * please create a DataSink class to store the data
 * please implement all functions you can
 * this may be a very important source of bugs
 * for now, the view has to manually get dataSink and register listener
 * to make things more automatically, data binding is maybe a good choice
 * view can assume the data always exists, (TODO: fix it or not?)
 * view can register listener
 * during registering, it can support automatically updating on data change
 */
public interface Fetcher {

    /**
     * Starts a fetch. The implementations here return at once, deliver results through their sink
     * on a background thread, and catch failures instead of throwing them.
     */
    public void fetch();

}
