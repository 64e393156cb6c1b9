/*
 * Each upload answers exactly one of these; onFailure gets the HTTP status or -1.
 */
package net;

/** Result of one upload to the statistics server. */
public interface UploadCallback {
    void onSuccess();

    void onFailure(int errorCode);
}
