/*
 * Declares the operations one implementing object offers, each taking only String arguments and
 * either returning nothing or returning a String. The parameters are named only resultText,
 * resultText2 and so on, so their meaning rests on position alone. Callers and implementers must
 * therefore agree on the argument order for each method. Five methods return a String; the rest
 * return nothing. The interface itself places no order on the calls.
 */
package com.iflytek.ggread.interfaces;

public interface IJSObject {

    void DoScrollEvent(String resultText);

    void OnStartPlay(String resultText, String resultText2);

    void ShowChapterList(String resultText);

    void SearchBooks(String resultText);

    void OpenMore(String resultText, String resultText2, String resultText3);

    void SetPageTitle(String resultText);

    void SetCanGoBack(String resultText);

    /**
     * One of four void methods with no arguments, alongside GobackRefresh, HidePrevPage and
     * DoLogin.
     */
    void GoBack();

    void PartnerAuth(String resultText, String resultText2);

    void OpenTarget(String resultText, String resultText2, String resultText3);

    /**
     * Takes no arguments and returns a String, as do LLReadGetPageParam, LLReadGetGlobalPageParam
     * and GetUserAccountInfo.
     */
    String GetRequestHeader();

    void GobackRefresh();

    void ShowWaitingDialog(String resultText, String resultText2, String resultText3);

    void ShowWaitingDialogDelay(String resultText, String resultText2, String resultText3,
                                String resultText4);

    void ShowMessage(String resultText);

    void OpenBookDetail(String resultText, String resultText2, String resultText3);

    void MoreComments(String resultText);

    void LLReadOpenNewPage(String resultText, String resultText2, String resultText3);

    /**
     * Tied with DoLLReadRegister for the widest signature here, at six positional Strings, where a
     * swapped argument still compiles.
     */
    void LLReadOpenUnFullPage(String resultText, String resultText2, String resultText3,
                              String resultText4, String resultText5, String resultText6);

    void LLReadResetPage(String resultText, String resultText2);

    String LLReadGetPageParam();

    String LLReadGetGlobalPageParam();

    /**
     * Setter counterpart by name to LLReadGetGlobalPageParam; nothing in the interface makes one
     * reflect the other.
     */
    void LLReadSetGlobalPageParam(String resultText);

    void LLReadActionResult(String resultText, String resultText2, String resultText3);

    void OnStartPlayByMigu(String resultText, String resultText2);

    void ReadChapter2(String resultText, String resultText2, String resultText3,
                      String resultText4);

    /**
     * The only String-returning method that also takes an argument.
     */
    String GetReadChapter(String resultText);

    void PurchaseContent(String resultText, String resultText2, String resultText3);

    void PurchaseChapter(String resultText, String resultText2, String resultText3,
                         String resultText4);

    void readMiGuBook(String resultText, String resultText2);

    void ReadMiGuChapter(String resultText, String resultText2);

    void showMiGuCatalog(String resultText);

    void HidePrevPage();

    void EditHasFocus(String resultText);

    void ReadOnline(String resultText, String resultText2);

    void ReadChapter(String resultText, String resultText2, String resultText3);

    void DoLLReadLogin(String resultText, String resultText2);

    void DoLogin();

    void DoLLReadCharge(String resultText, String resultText2);

    void DoLLReadModifyPassword(String resultText, String resultText2);

    void DoLLReadPay(String resultText, String resultText2);

    void DoLLReadRegister(String resultText, String resultText2, String resultText3,
                          String resultText4, String resultText5, String resultText6);

    void ErrorCorrect(String resultText, String resultText2);

    void BindAccount(String resultText, String resultText2, String resultText3);

    void DownloadContent(String resultText, String resultText2);

    String GetUserAccountInfo();

    void OpenExternalPage(String resultText, String resultText2, String resultText3);

    void UpdateContent(String resultText, String resultText2, String resultText3);
}
