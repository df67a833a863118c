package com.alravo.app.player;

import java.util.Map;

import kotlin.jvm.functions.Function1;

/** Merged formatter; the kind fixes the text. Kind 4: a map entry as key:value. */
public final class EntryFormatter implements Function1 {

  public final int kind;

  public EntryFormatter(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object invoke(Object value) {
    switch (this.kind) {
      default: {
        Map.Entry entry = (Map.Entry) value;
        return entry.getKey() + ":" + entry.getValue();
      }
    }
  }
}
