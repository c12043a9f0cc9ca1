/*
 * Fixed server addresses: a REST base, a WebSocket base, and an image-verification address.
 */
package com.example.yinleme.zhuanzhuandashi.request;

public interface Api {
    String Base_Uri = "http://api-server.example/api/";
    String Base_Socket_Uri = "ws://socket-server.example:8283";

    String ImageCodeUrl = "http://verify-server.example/api/company_account/verify";
}
