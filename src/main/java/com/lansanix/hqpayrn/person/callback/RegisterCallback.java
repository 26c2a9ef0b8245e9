package com.lansanix.hqpayrn.person.callback;

/** Submits a simple registration (phone, name, passwords, email and three security questions). */
public interface RegisterCallback {
    void submitSimpleRegistration(String phone, String name, String pass, String payPass,
                                  String email, String question1, String answer1,
                                  String question2, String answer2, String question3,
                                  String answer3);
}
