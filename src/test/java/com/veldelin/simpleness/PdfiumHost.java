package com.veldelin.simpleness;

import com.shockwave.pdfium.PdfiumCore;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.lang.reflect.Field;

/**
 * Robolectric's part, as host, for the pdfium stand-in (stubs/native/jniPdfium.c, stub.pdfium.PdfiumWork): PdfiumCore
 * reads a ParcelFileDescriptor's number through its field mFdField, which it looks up in java.io.FileDescriptor under
 * Android's name, descriptor. The JDK names that field fd: before each test (AppStart too) PdfiumCore is handed it, so
 * the stand-in gets the descriptor the viewer opened. Registered in META-INF/services; reading the field needs java.io
 * opened to the class path (the surefire argLine's --add-opens).
 */
public class PdfiumHost implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		try {
			Field fd = FileDescriptor.class.getDeclaredField("fd");
			fd.setAccessible(true);
			ReflectionHelpers.setStaticField(PdfiumCore.class, "mFdField", fd);
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(e);
		}
	}
}
