package com.ixdeto.ottawacitizen.models.reader;

/**
 * Callback that receives a fully built model once reading has finished.
 */
public interface ModelAdapter<T> {

  void onComplete(T model);
}
