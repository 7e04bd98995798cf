/*
 * Declares submitters; the default submitFormData ignores its arguments.
 */
package com.e2e.submitter;

public interface Submitter {

  /**
   * Queues and sends one form's data; type tells the kind of data.
   */
  default void submitFormData(String data, String type) {
  }
}
