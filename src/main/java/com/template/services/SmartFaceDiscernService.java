package com.template.services;

import org.springframework.stereotype.Service;

// 人脸识别服务，控制器注入但尚未调用
@Service
public class SmartFaceDiscernService {
}
