/*
 * Declares an AndroidX FileProvider subclass that adds nothing of its own.
 */
package app.tordazo.provider;

import androidx.core.content.FileProvider;

public class TordazoFileProvider extends FileProvider {
}
