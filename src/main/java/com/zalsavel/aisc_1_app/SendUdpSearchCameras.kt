/*
 * Broadcasts a camera search message over UDP and makes the first well-formed reply the current
 * camera in WorkData. The message goes to the broadcast address in WorkData.networkInfo. A
 * background coroutine resends it twice, while a receiver loop on the same socket collects replies
 * by device id until 100 ms pass with no reply, inside a 500 ms coroutine timeout. The socket is
 * shared by all three, and closing it in finally also stops the resend loop.
 */
package com.zalsavel.aisc_1_app

import com.zalsavel.aisc_1_app.modelview.CameraInfo
import com.zalsavel.aisc_1_app.modelview.ResultReq
import com.zalsavel.aisc_1_app.modelview.cls_log
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

suspend fun sendUdp_SearchCameras(sndMsg : String):ResultReq<String>{
    val foundCameraList = mutableMapOf<String, String>()

    val regStr = "deviceid=[^;]*;ip=([0-9.]+);mac=([^;]*);http_port=(\\d+)";

    val soc=DatagramSocket()
    soc.broadcast = true
    // Each receive blocks for at most 100 ms, and hitting that timeout is what ends the receiver
    // loop.
    soc.soTimeout = 100

    try {
        val sBufferArray: ByteArray = sndMsg.toByteArray()
        val broadCastAddress = WorkData.networkInfo.broadcastAddress

        if (broadCastAddress.isEmpty()) {
            cls_log("Warning: Broadcast address is empty, using fallback 255.255.255.255")
        }
        
        // An empty or unresolvable address falls back to the limited broadcast address
        // 255.255.255.255.
        val brdcastAddress = try {
            InetAddress.getByName(broadCastAddress.ifEmpty { "255.255.255.255" })
        } catch (e: Exception) {
            cls_log("Error resolving broadcast address: ${e.message}, using fallback")
            InetAddress.getByName("255.255.255.255")
        }
        val sndPacket = DatagramPacket(sBufferArray, sBufferArray.size, brdcastAddress, 10419)

        cls_log(">>> snd_message -> $sndMsg");
        cls_log(">>> broadcast address -> ${brdcastAddress?.hostAddress}");

        // send pkt to get response
        soc.send(sndPacket)

        // The resend runs in its own scope, not tied to this call; it checks isClosed, so it stops
        // once finally closes the socket.
        CoroutineScope(Dispatchers.IO).launch {
            sendUdpCameraSender(soc, sndPacket, sndMsg)
        }

        // collect responses until the timeout expires
        val recvBytes = ByteArray(1024);
        val recvPacket = DatagramPacket(recvBytes, recvBytes.size);
        // Replies from the same device overwrite each other, so the map keeps each device's latest
        // reply.
        withTimeout(500) {
            sendUdpCameraReceiver(soc,recvPacket,foundCameraList);
        }

        cls_log("finish wait found count: ${foundCameraList.count()}");


        // take the first response that matches
        var foundCamera = false
        // mutableMapOf keeps insertion order, so this picks the earliest-answering device whose
        // reply matches regStr; a later reply from a device keeps that device's original position.
        for ((deviceid, itemStr) in foundCameraList) {
            val matchItem = Regex(regStr).find(itemStr)

            if(matchItem != null) {
                val ipAddress = matchItem.groupValues[1]
                val macAddress = matchItem.groupValues[2]
                val httpPort = matchItem.groupValues[3]

                val tmpCameraInfo = CameraInfo(httpPort,  deviceid,  ipAddress,  macAddress  );

                // A different device discards the previous camera's whole working state, while the
                // same device keeps it and only has cameraInfo refreshed.
                if(WorkData.cameraWorkingInfo.cameraDeviceID != deviceid){
                    WorkData.clearCameraWorkingInfo()
                }
                WorkData.cameraWorkingInfo.cameraDeviceID = deviceid
                WorkData.cameraWorkingInfo.cameraInfo = tmpCameraInfo
                foundCamera = true
                break
            }

        }


        if(foundCamera && WorkData.cameraWorkingInfo.cameraInfo != null){
            return ResultReq.Success(WorkData.cameraWorkingInfo.cameraInfo?.toString() ?: "")
        }else{
            return ResultReq.Error("No camera found")
        }

    }
    catch (e: TimeoutCancellationException) {
        cls_log("withTimeout TimeoutCancellationException!");
        return ResultReq.Error(e.message ?: "TimeoutCancellationException")
    }
    catch (e: Exception) {
        e.printStackTrace()
        return ResultReq.Error(e.message ?: "Unknown error")
    }
    finally {
        soc.close();
        cls_log("finally sendudp")
    }



}

// Sends the search again a few times while the socket is open; a closed socket ends it quietly.
private suspend fun sendUdpCameraSender(soc: DatagramSocket, sndPacket: DatagramPacket, ctx: String) {
    repeat(2) {
        delay(50)
        if (soc.isClosed) return
        try {
            soc.send(sndPacket)
            cls_log(">>> resend -> $ctx")
        } catch (e: Exception) {
            return
        }
    }
}

// Collects the replies, keyed by device id, until no reply comes within the socket's soTimeout.
private fun sendUdpCameraReceiver(soc: DatagramSocket, recvPacket: DatagramPacket, foundCameraList: MutableMap<String, String>) {
    while (true) {
        try {
            soc.receive(recvPacket)
        } catch (e: SocketTimeoutException) {
            return
        }
        val recvStr = String(recvPacket.data, recvPacket.offset, recvPacket.length)
        cls_log("<<< recv_message <- $recvStr")
        // A reply with no deviceid field is skipped and the loop keeps receiving.
        val deviceid = Regex("deviceid=([^;]*)").find(recvStr)?.groupValues?.get(1) ?: continue
        foundCameraList[deviceid] = recvStr
    }
}
