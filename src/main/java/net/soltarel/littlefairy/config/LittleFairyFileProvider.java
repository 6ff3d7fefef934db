/*
 * Empty AndroidX FileProvider subclass; all behaviour comes from FileProvider itself.
 */
package net.soltarel.littlefairy.config;

import androidx.core.content.FileProvider;

public class LittleFairyFileProvider extends FileProvider {

}
