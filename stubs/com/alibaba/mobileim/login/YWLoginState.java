// Stand-in for the Alibaba IM login state.
package com.alibaba.mobileim.login;

public enum YWLoginState {
    idle, success
}
