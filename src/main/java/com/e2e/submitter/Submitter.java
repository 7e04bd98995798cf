package com.e2e.submitter;

public interface Submitter {
  
}
