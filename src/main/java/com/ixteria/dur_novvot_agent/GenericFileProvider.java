/*
 * Subclasses the AndroidX FileProvider as is, adding no behaviour or members.
 */
package com.ixteria.dur_novvot_agent;

import androidx.core.content.FileProvider;

public class GenericFileProvider
  extends FileProvider
{}
