/*
 * Shows a TextureView preview with a hidden Aimer over it and streams the back camera to a
 * BarcodeProcessor while the fragment is resumed. onResume opens the camera once the preview
 * surface exists. openCamera sets up the processor and opens the device on the processor's
 * handler, and startSession sends a repeating preview request to both the preview surface and the
 * processor's surface. onPause closes the device and shuts the processor down. The openRequest
 * counter, guarded by the fragment's lock, makes a device that opens after a pause close again at
 * once.
 */
package com.solralio.payment_sdk.scanner.barcode

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.solralio.payment_sdk.R
import com.solralio.payment_sdk.scanner.Aimer
import com.solralio.payment_sdk.scanner.SessionData
import com.solralio.payment_sdk.scanner.SetupBarcodeData

/**
 * Camera preview with the aimer over it. While the fragment is resumed, the back camera feeds its
 * frames to [barcodeProcessor] (set by the subclass), and confirmed barcodes go to [onBarcodeResult].
 */
open class CameraScannerFragment : Fragment() {
    /**
     * Must be set before the fragment resumes, or openCamera returns without opening anything.
     */
    var barcodeProcessor: BarcodeProcessor? = null
    /**
     * Read at each camera open and handed to the processor in its setup data.
     */
    var onBarcodeResult: ((BarcodeResult) -> Unit)? = null

    /**
     * Used both for the preview buffer and for the processor's setup, so both work at 640×480.
     */
    private val frameSize = Size(640, 480)
    private var preview: TextureView? = null
    private var camera: CameraDevice? = null
    /**
     * Open generation counter; each open and each pause bumps it.
     */
    private var openRequest = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        preview = TextureView(ctx)
        val aimer = Aimer(ctx).apply {
            id = R.id.aimer
            // Subclasses can find it by R.id.aimer; this class leaves it hidden.
            visibility = View.INVISIBLE
        }
        return FrameLayout(ctx).apply {
            addView(preview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addView(aimer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onResume() {
        super.onResume()
        val texture = preview ?: return
        // On a resume after a pause the texture may already exist, and then no availability
        // callback fires, so the camera is opened directly.
        if (texture.isAvailable) {
            openCamera()
        } else {
            texture.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) = openCamera()
                override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
                // Returning true lets the TextureView release the SurfaceTexture itself.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = true
                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
            }
        }
    }

    override fun onPause() {
        synchronized(this) {
            // Bumping the counter under the lock invalidates any open still in flight.
            openRequest++
            camera?.close()
            camera = null
        }
        // The processor stops only after the device is closed.
        barcodeProcessor?.shutdown()
        onSessionCallback(SessionData.SessionState.STOPPED)
        super.onPause()
    }

    /** Called on the main thread when the camera session starts and when it stops. */
    open fun onSessionCallback(sessionState: SessionData.SessionState) {}

    @SuppressLint("MissingPermission")
    private fun openCamera() {
        val processor = barcodeProcessor ?: return
        val ctx = context ?: return
        // The camera != null check prevents a second open, and without the CAMERA permission
        // nothing opens and nothing is requested.
        if (camera != null || ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return
        val manager = ctx.getSystemService(CameraManager::class.java) ?: return
        // A back-facing lens is preferred, then the first camera; with no camera, nothing opens.
        val cameraId = manager.cameraIdList.firstOrNull {
            manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
        } ?: manager.cameraIdList.firstOrNull() ?: return
        // setup runs before the processor's backgroundHandler and surface are read below.
        processor.setup(SetupBarcodeData(ctx.applicationContext, frameSize, SetupBarcodeData.CameraApi.API_2, onBarcodeResult))
        // If a pause comes before onOpened, openRequest goes from 1 to 2 while request stays 1, so
        // the late device is closed.
        val request = synchronized(this) { ++openRequest }
        manager.openCamera(cameraId, object : CameraDevice.StateCallback() {
            override fun onOpened(device: CameraDevice) {
                synchronized(this@CameraScannerFragment) {
                    if (request != openRequest) {
                        device.close()
                        return
                    }
                    camera = device
                }
                // Runs outside the lock, once the device is recorded.
                startSession(device, processor)
            }

            override fun onDisconnected(device: CameraDevice) = device.close()

            override fun onError(device: CameraDevice, error: Int) = device.close()
        }, processor.backgroundHandler)
    }

    private fun startSession(device: CameraDevice, processor: BarcodeProcessor) {
        // The buffer is sized before the Surface is made so preview frames are 640×480; a missing
        // texture leaves only the processor as a target.
        val previewSurface = preview?.surfaceTexture?.let {
            it.setDefaultBufferSize(frameSize.width, frameSize.height)
            Surface(it)
        }
        val targets = listOfNotNull(previewSurface, processor.surface)
        device.createCaptureSession(targets, object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(session: CameraCaptureSession) {
                val request = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                // Every target is added, so each frame reaches both the preview and the processor.
                targets.forEach { request.addTarget(it) }
                // Repeats until the device closes; there is no capture listener.
                session.setRepeatingRequest(request.build(), null, processor.backgroundHandler)
                // STARTED is posted to the main thread; with no activity attached it is not
                // reported.
                activity?.runOnUiThread { onSessionCallback(SessionData.SessionState.STARTED) }
            }

            // A session that fails to configure is closed, and STARTED is never reported.
            override fun onConfigureFailed(session: CameraCaptureSession) = session.close()
        }, processor.backgroundHandler)
    }
}
