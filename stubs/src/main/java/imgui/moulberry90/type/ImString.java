// Stand-in for ImGui (ImString): a text buffer for input fields.
package imgui.moulberry90.type;

public class ImString {
    private String value;

    public ImString(String value) {
        this.value = value;
    }

    public String get() { return value; }

    public void set(String value) { this.value = value; }
}
