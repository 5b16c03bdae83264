/*
 * Holds a sample init response as a raw string and a main that parses it with InitHandler and
 * prints the result, giving a JVM-only check of the parsing step. The JvmName annotation fixes the
 * Java-facing class name that holds these top-level members, so Java callers reach json and main
 * through InitConfigRepositoryKt. The sample keeps switch values as strings such as "true", which
 * fits how the repository reads superLoginMode with toBoolean, while a few fields such as
 * showBalance are real booleans.
 */
@file:JvmName("InitConfigRepositoryKt")

package com.fenmetix.libopensdk.repository

import com.fenmetix.libopensdk.api.InitHandler

// Sample init response, parsed by main for a quick check.
val json = """  {
    "country":[
        {
            "name":"中国",
            "code":"CN",
            "number":"+86"
        },
        {
            "name":"台湾",
            "code":"TW",
            "number":"+886"
        },
        {
            "name":"にほんこく",
            "code":"JP",
            "number":"+81"
        }
    ],
    "init_map":{
        "bindmobile_server_switch":{
            "switch":"false"
        },
        "usercenter_config_client":{
            "items1":[
                "customerService",
                "userPrivacy",
                "manageAccount"
            ],
            "items2":[
                "deleteApply"
            ],
            "switch":"true",
            "showBalance":false
        },
        "usercenter_client_switch":{
            "center_url":"http://203.0.113.10",
            "bind_url":"",
            "switch":"true"
        },
        "android_register_type":{
            "register_type":[
                "Account",
                "Mobile"
            ],
            "switch":"true"
        },
        "realname_client_switch":{
            "realname_url":"http://staging.example/opensdk-router/open/user/realname",
            "switch":"true"
        },
        "ios_pay_platform":{
            "platform":[
                "ApplePay",
                "Alipay",
                "UnionPay"
            ],
            "my_pay_info":{
                "platform":"AiBeiPay",
                "url":"https://web.iapppay.com/pay/gateway"
            },
            "switch":"true"
        },
        "verification_client_code":{
            "switch":"false",
            "picture_url":"http://staging.example:8092/slider-code/open/"
        },
        "code_affect_auth":{
            "affect":"auth",
            "switch":"false"
        },
        "android_pay_platform":{
            "platform":[
                "WeChat",
                "Alipay",
                "UnionPay",
                "GooglePlay",
                "MyCard",
                "PayPal"
            ],
            "switch":"true"
        },
        "ios_ui":{
            "style":"1"
        },
        "show_contract":{
            "switch":"true",
            "contract_url":"https://portal.example/#/v2/useragreement?from=client",
            "privacy_url":"https://portal.example/#/v2/userprivacy?from=client"
        },
        "android_auth_type":{
            "auth_type":[
                "Facebook",
                "Google",
                "PlayGames",
                "AppleLogin",
                "GameCenter",
                "Twitter",
                "Account",
                "Line",
                "EmailCode",
                "Guest",
                "VK"
            ],
            "switch":"true",
            "superLoginMode":"true"
        },
        "pay_realname_switch":{
            "switch":"false"
        },
        "onekey_server_switch":{
            "switch":"true",
            "rote":25
        },
        "force_bindmobile_server_switch":{
            "switch":"false"
        }
    },
    "time":1665653831495,
    "status":"ok"
}  """

/**
 * args is never read; nothing here calls InitConfigRepository.setInitConfig, so no Activity,
 * meta-data switch check or repository save takes part.
 */
fun main(args: Array<String>) {
    // handle receives the string exactly as written, including the blanks before the opening brace
    // and after the closing one, since the literal is not trimmed.
    val config = InitHandler().handle(json)
    // Output relies on the result's toString; a null result prints null.
    println(config)
}
