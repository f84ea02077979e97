/*
 * Base class for a task that runs on a typed payload: it keeps the payload's class for decoding,
 * and subclasses do the work in execute.
 */
package com.nu.art.infra.android.managers.tasks;

import com.google.gson.Gson;
import com.nu.art.infra.android.core.infraApi.ManagerItem;

public abstract class Task<DataType>
		extends ManagerItem {

  /**
   * One Gson instance is shared by every task subclass.
   */
  protected static Gson gson = new Gson();

  final Class<DataType> dataType;

  protected short id;

  protected Task(Class<DataType> dataType) {
    this.dataType = dataType;
  }

  final short getId() {
    return 0;
  }

  @Override
  protected void init() {

  }

  protected abstract void execute(DataType data);
}
