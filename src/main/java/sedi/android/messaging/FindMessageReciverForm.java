/*
 * Shows a dialog that asks for a recipient name before a message is passed to
 * SelectMessageReceiverForm. The search button stores the entered text in a static field, which
 * GetStringForSearch exposes, so the last query stays readable after this dialog is hidden. Text
 * shorter than three characters is rejected with a message box, except the single character "*",
 * which becomes an empty query. For a valid query, the selection form opens. Active drivers and
 * dispatchers are then requested from the server in the background when it is connected, and this
 * dialog is hidden.
 */
package sedi.android.messaging;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.ui.ChoiceDialog;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.driverclient.SeDiDriverClient;

public class FindMessageReciverForm extends ChoiceDialog {

    /**
     * Static, so the value is shared by all instances and keeps the most recent query across
     * dialogs.
     */
    static String m_searchText ="";
    //Сообщение которое мы отправляем пользователю;
    MessageInfo m_message;
    Context m_context;


    public FindMessageReciverForm(Context context, MessageInfo message) {
        super(context, R.style.TitleDialog);
        m_context=context;
        m_message=message;

        // Setup failures are shown as error 31 instead of being thrown, so construction still
        // completes.
        try{
         initForm();
        }
        catch (Exception ex){
          ToastHelper.showError(31, ex);
        }
    }

    private void initForm()
    {
        this.setDialogTitle(AppContext.getInstance().getString(R.string.SearchContacts));
        View view = this.getLayoutInflater().inflate(R.layout.dialog_search_message_reciver, null);
        this.setContentView(view);
        // Stretches the dialog to the full width of the window while its height follows the
        // content.
        WindowManager.LayoutParams params=this.getWindow().getAttributes();
        params.width=WindowManager.LayoutParams.MATCH_PARENT;
        params.height=WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(params);

        LinearLayout llSearchForm=(LinearLayout)this.findViewById(R.id.llSearchForm);
        llSearchForm.setBackgroundColor(ThemeSelector.GetBackgroundColor());
        //Инструкция по вводу в форму поиска
        TextView tvSearchInstruction=(TextView)this.findViewById(R.id.dsmr_searchInstuction);
        tvSearchInstruction.setTextSize(ThemeSelector.GetTextSize());
        tvSearchInstruction.setTextColor(ThemeSelector.GetTextColor());
        //Поле для ввода
        final EditText etResivedName=(EditText)this.findViewById(R.id.etResivedName);
        etResivedName.setTextColor(ThemeSelector.GetTextColor());

        //Кнопка вызова запроса
        Button btnGetRecived=(Button)this.findViewById(R.id.btnSearchRacived);
        btnGetRecived.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                m_searchText = etResivedName.getText().toString();
                // For example, "ab" is rejected, while "abc" and "*" are accepted.
                if(m_searchText.length()<3 && !m_searchText.equals("*")){
                    MessageBox.show(AppContext.getInstance().getString(R.string.msg_ShortContactName), null);
                }
                else{
                    if(m_searchText.equals("*")){
                        m_searchText="";
                    }
                    // The selection form is opened before the background request starts, so it
                    // does not wait for the server.
                    SelectMessageReceiverForm selectMessageReceiverForm = new SelectMessageReceiverForm(m_message);
                    selectMessageReceiverForm.show();

                    try {
                        AsyncAction.run(new IFunc<Object>() {
                            public Object Func() throws Exception {
                               // When there is no connection, no request is sent and no error is
                               // shown.
                               if(SeDiDriverClient.Instance.isServerConnected()){
                                   SeDiDriverClient.Instance.getConnection().sendDataActiveDrivers();
                                   SeDiDriverClient.Instance.getConnection().sendGetActiveDispatchers();
                               }
                                return null;
                            }
                        });
                    } catch (Exception e) {
                       ToastHelper.showError(32, e);
                    }
                    // The dialog is hidden rather than dismissed, so the instance remains in
                    // place.
                    FindMessageReciverForm.this.hide();
                }
            }
        });

    }

    public static String GetStringForSearch(){
        return m_searchText;
    }

    private void SearchRecipientMessage()
    {
        ServerProxy.GetInstance();
    }
}
