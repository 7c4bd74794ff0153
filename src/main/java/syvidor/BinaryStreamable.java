package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Reads and writes an object's state in binary form.
 */
public interface BinaryStreamable {

  /**
   * DataInput has no field markers, so reads must follow the order write writes.
   */
  void read(DataInput in) throws IOException;

  void write(DataOutput out) throws IOException;

}
