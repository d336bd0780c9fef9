/*
 * A source that fetches one value of type T and may fail with IOException.
 */
package cn.lanriza.api.kms;

import java.io.IOException;

public interface Retrievable<T> {
    T retrieve() throws IOException;
}
