// Sample page for the page stand-in (stubs/AppletPage.java): the menu (rpmenu) beside
// RPSearch, and the player's and browser's functions, each printing what it is told.
var menu = [
    ["Annual Report 2020", "rtsp://media.example/report2020.rm", "player"],
    ["Quarterly report, annual summary", "rtsp://media.example/quarterly.rm", "player"],
    ["Sales meeting: the annual figures", "rtsp://media.example/sales.rm", ""],
    ["Report archive (script)", "js:setSrc('archive'); setPos('index');", "player"],
    ["Report in preparation", "", "player"]
];

document.rpmenu = {
    Get_Num_Entries: function() { document.rpsearch.G_Num_Entries = menu.length; },
    Get_Entry_Name: function(i) { document.rpsearch.G_Entry = menu[i][0]; },
    Get_Entry_Location: function(i) { document.rpsearch.G_Entry = menu[i][1]; },
    Get_Entry_Target: function(i) { document.rpsearch.G_Entry = menu[i][2]; }
};

function setSrc(src) { java.lang.System.out.println("player setSrc: " + src); }
function setPos(pos) { java.lang.System.out.println("player setPos: " + pos); }
function alert(msg) { java.lang.System.out.println("browser alert: " + msg); }
